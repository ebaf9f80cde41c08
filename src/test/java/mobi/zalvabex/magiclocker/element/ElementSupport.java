/*
 * Helpers shared by the element tests. They start the app with every bundled theme installed and
 * classic.ml applied, turn theme coordinates into touch events, draw one frame of the root
 * element, and read a value from DataCenter's value map. Touch events use DataCenter's scale and
 * status bar height, so they are only correct once a theme has been applied.
 */
package mobi.zalvabex.magiclocker.element;

import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.theme.ThemeLoader;

/** The app as it starts, with the bundled theme applied; touches in theme (480x800) coordinates. */
final class ElementSupport {
	static final String BUNDLED = "classic.ml";

	static MagicLockerApplication applyBundledTheme() throws Exception {
		// Themes are installed to external storage as well, so it is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MagicLockerApplication app = (MagicLockerApplication) RuntimeEnvironment.getApplication();
		ThemeLoader.installAllThemes(app);
		// execute must return null for the apply to count as successful; any other value fails the
		// test here.
		assertNull(app.getThemeManager().execute(BUNDLED, true));
		return app;
	}

	static MotionEvent event(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Theme y is first shifted by the status bar height and then scaled, and theme x is only
		// scaled. With scale 1 and no status bar, 50,750 stays 50,750.
		return MotionEvent.obtain(t, t, action, x * DataCenter.scaleX,
				(y - DataCenter.getStatusBarHeight()) * DataCenter.scaleY, 0);
	}

	/** One frame of the root element, drawn in theme coordinates on black. */
	static Bitmap drawFrame() {
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		// The frame starts black, so any area no element covers shows black in the snapshot.
		canvas.drawColor(Color.BLACK);
		ElementRegistry.getFirst().draw(System.currentTimeMillis(), canvas, new Paint());
		return shot;
	}

	static Object value(String key) {
		// Returns whatever the theme published under the key, or null if it never published one.
		return DataCenter.valueMap.get(key);
	}
}
