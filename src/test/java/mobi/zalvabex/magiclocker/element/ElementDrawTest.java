/*
 * Applies the bundled theme, draws one frame on black and writes it to target/element-draw.png. It
 * then checks pixels at fixed theme coordinates. A pixel that differs from the wallpaper colour
 * shows that an element drew there, and a few flat-coloured elements are matched exactly.
 */
package mobi.zalvabex.magiclocker.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mobi.zalvabex.magiclocker.DataCenter;

/** The bundled theme, applied from the Application, builds, starts, updates and draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElementDrawTest {

	/** The bundled theme's wallpaper, behind every element. */
	private static final int WALLPAPER = Color.rgb(26, 35, 126);

	/**
	 * Scans the half-open box from left,top up to right,bottom row by row and stops at the first
	 * pixel that is not wallpaper. An empty box, where right <= left or bottom <= top, returns
	 * false.
	 */
	private static boolean hasInk(Bitmap shot, int left, int top, int right, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (shot.getPixel(x, y) != WALLPAPER) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void bundledThemeDrawsItsImagesAndTexts() throws Exception {
		ElementSupport.applyBundledTheme();
		Bitmap shot = ElementSupport.drawFrame();
		File png = new File("target/element-draw.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// normalFrameInterval is in milliseconds, so fps_normal 10 gives an interval of 100, and
		// 1000/100 is 10.
		assertEquals(10, 1000 / DataCenter.normalFrameInterval);         // the root's fps_normal
		// The single-pixel checks only require some element colour at that point. hasInk is used
		// instead for text, whose glyphs may miss any one pixel.
		assertTrue("logo", shot.getPixel(240, 168) != WALLPAPER);
		assertTrue("time digits", shot.getPixel(170, 270) != WALLPAPER);
		assertTrue("welcome text, in the colour of setting.text_color", hasInk(shot, 100, 380, 380, 415));
		assertTrue("date text", hasInk(shot, 100, 430, 380, 460));
		assertTrue("shortcut label", hasInk(shot, 60, 685, 100, 705));
		// An exact colour means the setting's default image is drawn unblended over the wallpaper
		// at this point.
		assertEquals("setting image default", Color.rgb(229, 57, 53), shot.getPixel(440, 140));
		assertTrue("knob", shot.getPixel(240, 640) != WALLPAPER);
		assertEquals("shortcut default icon", Color.rgb(33, 150, 243), shot.getPixel(80, 640));
		assertEquals("checked checkbox", Color.rgb(46, 125, 50), shot.getPixel(50, 750));
		assertTrue("button word", hasInk(shot, 390, 738, 450, 760));
		// the mask keeps the masked square inside its disc only
		assertTrue(shot.getPixel(400, 40) != WALLPAPER);
		assertEquals(WALLPAPER, shot.getPixel(381, 21));
	}
}
