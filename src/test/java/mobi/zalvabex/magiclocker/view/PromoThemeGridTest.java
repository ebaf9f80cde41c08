/*
 * Starts a promo server on a free port and sends the app's HTTP through it by setting the JVM
 * proxy properties. It then creates the background service and waits until the service writes
 * ThemesList.xml into external files. Next it opens LocalLocker as the child of a plain host
 * activity and waits for any install dialog to close. Finally it checks the grid's first cell: its
 * record's package, its title and its thumbnail bitmap. start clears Setting's statics and both
 * list caches so that state left by an earlier test cannot change what the grid lists.
 */
package mobi.zalvabex.magiclocker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;
import mobi.zalvabex.magiclocker.service.MagicLockerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

import promo.PromoServer;

/**
 * The service's three-day check fetches the promoted themes from the stand-in server,
 * and the theme grid then shows them first, with the server's thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoThemeGridTest {
	private PromoServer server;
	/**
	 * Holds the http.proxyPort value from before the test, or null when it was unset, so that stop
	 * can restore it or clear it.
	 */
	private String proxyPort;
	private MagicLockerApplication app;

	@Before
	public void start() throws Exception {
		// Port 0 lets the server take any free port, and getPort then reads back the one it took
		// for the proxy setting.
		server = PromoServer.start(0, new File("stubs/promo/files"));
		proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// External storage has to read as mounted before the app starts, because the theme list
		// and the thumbnails are read from getExternalFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = SettingsProcessSupport.startSettingsProcess();
		// These are static, so within one JVM they can still hold values from an earlier test, and
		// the grid would be built from them.
		Setting.instance = null;
		Setting.themePath = null;
		Setting.packageName = null;
		ThemeListCache.clearThemeList();
		AppListCache.clearAppList();
	}

	@After
	public void stop() {
		server.stop();
		if (proxyPort == null) {
			System.clearProperty("http.proxyPort");
		} else {
			System.setProperty("http.proxyPort", proxyPort);
		}
	}

	/**
	 * Checks done, and while it is false sleeps 20 ms and then runs the main looper so that
	 * results posted from background work get delivered. The deadline is checked only while done
	 * is still false, so a condition that turns true just before 20 s still passes.
	 */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Asks the adapter for a new view at position 0 on each call instead of reading the grid's
	 * child, so every poll sees the adapter's current image. Returns null while no drawable is
	 * set, and the cast assumes the drawable is a BitmapDrawable.
	 */
	private static Bitmap thumbnail(LocalLocker locker, GridView grid) {
		ImageView view = (ImageView) locker.themeAdapter.getView(0, null, grid).findViewById(R.id.theme_thumbnail);
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void threeDayCheckPutsThePromotedThemeFirstInTheGrid() throws Exception {
		File list = new File(app.getExternalFilesDir(null), "ThemesList.xml");
		ServiceController<MagicLockerService> service = Robolectric.buildService(MagicLockerService.class).create();
		// Creating the service starts the check, and the appearance of the list file is the only
		// sign the test has that the check finished; the service is destroyed after that.
		waitFor("the three-day check", () -> list.isFile());
		service.destroy();

		SettingsProcessSupport.putBoolean(app, "firstRunPref", false);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityController<LocalLocker> controller = Robolectric.buildActivity(LocalLocker.class);
		// LocalLocker gets a parent activity before setup, the way it has one when it is hosted as
		// a tab.
		shadowOf(controller.get()).setParent(host);
		LocalLocker locker = controller.setup().get();
		// Covers both cases: a dialog that was never created (null) and one that was shown and has
		// already been closed.
		waitFor("the install", () -> locker.installingDialog == null || !locker.installingDialog.isShowing());

		// Position 0 is the first grid cell, so the promoted theme has to be sorted ahead of all
		// the others.
		ThemeRecord promoted = (ThemeRecord) locker.themeAdapter.getItem(0);
		assertEquals("mobi.zalvabex.magiclocker.theme.aurora", promoted.packageName);
		GridView grid = (GridView) locker.findViewById(R.id.gridview);
		assertEquals("Aurora", ((TextView) locker.themeAdapter.getView(0, null, grid)
				.findViewById(R.id.theme_title)).getText().toString());

		// The thumbnail comes from the server and is kept under themeImg/.
		waitFor("the thumbnail", () -> thumbnail(locker, grid) != null);
		assertTrue(new File(app.getExternalFilesDir(null), "themeImg/aurora.png").isFile());
		Bitmap shown = thumbnail(locker, grid);
		// The width and one exact pixel value show that the drawable holds the server's image, not
		// just any bitmap.
		assertEquals(48, shown.getWidth());
		assertEquals(0xFF2878C8, shown.getPixel(10, 10));
	}
}
