/*
 * Tests single rules of the theme elements. It applies the bundled theme, then overwrites its
 * installed layout.xml with a small layout and reloads it. It covers animation timing, the line
 * and attribute that parse errors name, where date and time draw, and how a fixed-mode trigger
 * projects a drag. Elements are found in ElementRegistry by type. Published values are read back
 * through ElementSupport.
 */
package mobi.zalvabex.magiclocker.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.dao.MainViewTouchListener;
import mobi.zalvabex.magiclocker.element.frame.AlphaAnimation;
import mobi.zalvabex.magiclocker.element.frame.PositionAnimation;
import mobi.zalvabex.magiclocker.element.frame.Rotate3DAnimation;
import mobi.zalvabex.magiclocker.element.frame.Rotate3DFrame;
import mobi.zalvabex.magiclocker.element.frame.PositionFrame;
import mobi.zalvabex.magiclocker.element2.ImageNode;
import mobi.zalvabex.magiclocker.theme.ThemeManager;
import mobi.zalvabex.magiclocker.view.MagicLockerView;

/** The rules the theme elements rest on: animation timing, parse errors, the fixed drag path. */
@RunWith(RobolectricTestRunner.class)
public class ElementRulesTest {

	/**
	 * Walks the registry from index 0 until get returns null, and returns the first element of the
	 * given class, or null if there is none.
	 */
	private static Element2 first(Class type) {
		for (int i = 0; ElementRegistry.get(i) != null; i++) {
			if (type.isInstance(ElementRegistry.get(i))) {
				return ElementRegistry.get(i);
			}
		}
		return null;
	}

	/** Replaces the applied theme's layout and loads it again as the app does at start. */
	private static boolean reloadWith(MagicLockerApplication app, String body) throws Exception {
		// Overwrites the installed copy of the bundled theme in the app's files folder, not the
		// bundled asset, so the reload below reads the new layout.
		File layout = new File(app.getFilesDir(), ElementSupport.BUNDLED + "/resources/assets/standard/layout.xml");
		FileOutputStream out = new FileOutputStream(layout);
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<magiclocker>\n" + body + "</magiclocker>\n").getBytes("UTF-8"));
		out.close();
		// Returns whether the reload succeeded; on failure, ThemeManager.getLastError holds the
		// message the assertions read.
		return app.getThemeManager().loadTheme(true, null);
	}

	@Test
	public void animationValuesFollowTheirFramesDelayLoopAndStop() throws Exception {
		MagicLockerApplication app = ElementSupport.applyBundledTheme();
		// alpha 255 at 0 ms, 64 at 1000 ms, 255 at 2000 ms, then again from the start
		AlphaAnimation alpha = (AlphaAnimation) first(AlphaAnimation.class);
		// Times below are offsets from t, the time of each animation's first interpolate call.
		long t = 1000000;
		assertEquals(255, alpha.interpolate(t, 0));
		// At 500 ms, halfway from 255 to 64: 255 - 191/2 = 159.5, which gives 159.
		assertEquals(159, alpha.interpolate(t + 500, 0));
		assertEquals(64, alpha.interpolate(t + 1000, 0));
		// The frames span 2000 ms, so t+2500 is 500 ms into the second pass and gives 159 again.
		assertEquals(159, alpha.interpolate(t + 2500, 0));

		// after a 500 ms delay: 0,0 at 0 ms, 0,40 at 1000 ms, then time -1 holds the last frame
		PositionAnimation position = (PositionAnimation) first(PositionAnimation.class);
		// Within the delay the animation returns the default it was given, here ZERO.
		assertEquals(PositionFrame.ZERO, position.interpolate(t, PositionFrame.ZERO));
		assertEquals(new Point(0, 0), position.interpolate(t + 500, PositionFrame.ZERO));
		// At t+1000 the animation is 500 ms past its delay, halfway from 0 to 40, so y is 20.
		assertEquals(new Point(0, 20), position.interpolate(t + 1000, PositionFrame.ZERO));
		// Long after the last frame the position holds at 0,40.
		assertEquals(new Point(0, 40), position.interpolate(t + 9000, PositionFrame.ZERO));
		assertEquals(new Point(0, 40), position.interpolate(t + 9500, PositionFrame.ZERO));

		Rotate3DAnimation rotate = (Rotate3DAnimation) first(Rotate3DAnimation.class);
		// The first call fixes the start; 500 ms later the y rotation reads 90.
		rotate.interpolate(t, Rotate3DFrame.DEFAULT_VALUES);
		assertEquals(90, ((Transform3D) rotate.interpolate(t + 500, Rotate3DFrame.DEFAULT_VALUES)).yDegree);

		// an image keeps a held rotate3d pose (time -1) on the frames after it
		assertTrue(ThemeManager.getLastError(), reloadWith(app, "  <image src=\"anim.png\" left=\"0\" top=\"0\"><rotate3danimation>"
				+ "<rotate3d time=\"0\" xDegree=\"0\" yDegree=\"0\" zDegree=\"0\" xDepth=\"0\" yDepth=\"0\" zDepth=\"0\"/>"
				+ "<rotate3d time=\"-1\" xDegree=\"0\" yDegree=\"45\" zDegree=\"0\" xDepth=\"0\" yDepth=\"0\" zDepth=\"0\"/>"
				+ "</rotate3danimation></image>\n"));
		// transform3D is private, so it is read through reflection after the frames are drawn.
		Field pose = ImageNode.class.getDeclaredField("transform3D");
		pose.setAccessible(true);
		// Three frames are drawn so the image has moved past the animation's first frame onto the
		// held one.
		for (int frame = 0; frame < 3; frame++) {
			ElementSupport.drawFrame();
		}
		assertEquals(45, ((Transform3D) pose.get(first(ImageNode.class))).yDegree);
	}

	@Test
	public void parseErrorsNameTheLineAndTheMissingAttribute() throws Exception {
		MagicLockerApplication app = ElementSupport.applyBundledTheme();
		assertFalse(reloadWith(app, "  <image src=\"logo.png\" left=\"0\" top=\"0\"/>\n  <wallpaper type=\"7\"/>\n"));
		assertTrue(ThemeManager.getLastError(), ThemeManager.getLastError().contains("Background.type(line:4)"));

		// A trigger without movingmode fails on Trigger.mode; the next one has its modes but no
		// name, and fails on Trigger.name.
		assertFalse(reloadWith(app, "  <trigger name=\"g\" left=\"0\" top=\"0\" width=\"9\" height=\"9\"/>\n"));
		assertTrue(ThemeManager.getLastError(), ThemeManager.getLastError().contains("Trigger.mode(line:3)"));
		assertFalse(reloadWith(app, "  <trigger movingmode=\"free\" beginmode=\"free\"><triggersprite left=\"0\" top=\"0\" width=\"9\""
				+ " height=\"9\"/><triggertarget left=\"50\" top=\"0\" width=\"9\" height=\"9\"/></trigger>\n"));
		assertTrue(ThemeManager.getLastError(), ThemeManager.getLastError().contains("Trigger.name(line:3)"));

		// The option has a value but no label, and that alone makes the setting fail.
		assertFalse(reloadWith(app, "  <setting name=\"s\" type=\"list\">\n    <option value=\"1\"/>\n  </setting>\n"));
		assertTrue(ThemeManager.getLastError(), ThemeManager.getLastError().contains("no indicated 'label' attribute"));

		assertFalse(reloadWith(app, "  <image src=\"logo.png\" left=\"0\" top=\"0\">\n    <alphaanimation><position left=\"0\" top=\"0\"/></alphaanimation>\n  </image>\n"));
		assertTrue(ThemeManager.getLastError(), ThemeManager.getLastError().contains("(line 4)"));
	}

	/** A date keeps its align and font size on every frame; a centred time without top stays put. */
	@Test
	public void dateAndTimeDrawWhereTheirAttributesSay() throws Exception {
		MagicLockerApplication app = ElementSupport.applyBundledTheme();
		assertTrue(ThemeManager.getLastError(), reloadWith(app,
				"  <date left=\"240\" top=\"100\" size=\"10\" font=\"size:30;\" align=\"right\"/>\n"
				+ "  <time src=\"time.png\" left=\"240\" align=\"center\"/>\n"));
		// Records the align and size of each drawText and the top of each drawBitmap. The date
		// draws first, so the indexes are 0 and 1 for the date and 2 for the time.
		final List<Object> drawn = new ArrayList<Object>();
		// A Canvas with no bitmap that only records; the two overridden calls draw nothing.
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(paint.getTextAlign());
				drawn.add(paint.getTextSize());
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(top);
			}
		};
		// Two frames are checked, so the values set up for the first frame must still hold on the
		// next.
		for (int frame = 0; frame < 2; frame++) {
			drawn.clear();
			ElementRegistry.getFirst().draw(System.currentTimeMillis(), canvas, new Paint());
			assertEquals(Paint.Align.RIGHT, drawn.get(0));
			// The font's size:30 wins over the size="10" attribute.
			assertEquals(30f, drawn.get(1));
			// the time's digits, 40 high, centred on top 0
			assertEquals(-20f, drawn.get(2));
		}
	}

	@Test
	public void fixedModeSpriteFollowsItsPathOnly() throws Exception {
		MagicLockerApplication app = ElementSupport.applyBundledTheme();
		assertTrue(ThemeManager.getLastError(), reloadWith(app,
				"  <trigger name=\"g\" movingmode=\"fixed\" left=\"100\" top=\"400\" width=\"60\" height=\"60\">\n"
				+ "    <triggersprite left=\"100\" top=\"400\" width=\"60\" height=\"60\"/>\n"
				+ "    <triggertarget left=\"300\" top=\"400\" width=\"60\" height=\"60\"><action name=\"phone.logs\"/></triggertarget>\n"
				+ "  </trigger>\n"));
		// A view built on the app gives the touch listener a target for the events.
		MagicLockerView view = new MagicLockerView(app, null);
		MainViewTouchListener touches = MainViewTouchListener.getInstance();
		// Down at 130,430 is the centre of the 60x60 sprite at 100,400.
		touches.onTouch(view, ElementSupport.event(MotionEvent.ACTION_DOWN, 130, 430));
		// a move down and to the right is projected onto the horizontal path
		touches.onTouch(view, ElementSupport.event(MotionEvent.ACTION_MOVE, 230, 530));
		assertEquals(100, ElementSupport.value("g.move_x"));
		assertEquals(0, ElementSupport.value("g.move_y"));
		assertEquals(1, ElementSupport.value("g.state"));
		// clamped at the path's end, which lies on the target
		touches.onTouch(view, ElementSupport.event(MotionEvent.ACTION_MOVE, 450, 430));
		assertEquals(200, ElementSupport.value("g.move_x"));
		assertEquals(2, ElementSupport.value("g.state"));
	}
}
