/*
 * Drives the debug theme screens under Robolectric against theme folders written to mounted
 * external storage under MagicLockerThemesDebug. The helpers build an unzipped theme: metadata, a
 * layout, a red PNG, a blue JPEG wallpaper and an optional poster. The list screen starts
 * DebugThemeInfo with the folder name as an intent extra. That screen checks the folder structure
 * and, when Load is pressed, installs the theme on a background thread behind a progress dialog.
 * The tests cover a folder missing its poster, a folder that loads and then draws, and layouts or
 * metadata that fail with the error reported.
 */
package mobi.zalvabex.magiclocker.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.theme.ThemeManager;
import mobi.zalvabex.magiclocker.view.MagicLockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The debug theme screens check a folder under MagicLockerThemesDebug and load it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PromoDebugThemesTest {
	private MagicLockerApplication app;

	@Before
	public void mount() {
		// The theme folders live under the external storage directory, so it is marked mounted
		// before every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (MagicLockerApplication) RuntimeEnvironment.getApplication();
	}

	private static void write(File file, String text) throws Exception {
		// Creates any missing parent folders; the result is ignored, so an existing folder is not
		// a problem.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Written as UTF-8 to match the encoding the XML declarations state.
			out.write(text.getBytes("UTF-8"));
		}
	}

	private static void image(File file, int color, Bitmap.CompressFormat format) throws Exception {
		file.getParentFile().mkdirs();
		// A solid 40x40 square of one colour; PNG ignores the quality of 100, and JPEG keeps the
		// colour close to it.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
	}

	/** An unzipped theme: a red square at 100,100 over a blue wallpaper; the poster is optional. */
	private static void writeTheme(String name, boolean withPoster) throws Exception {
		// The root asks for fps_normal 10, and the only element besides the wallpaper is the 40x40
		// red.png placed at 100,100.
		writeTheme(name, withPoster, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><magiclocker version=\"1\" fps_normal=\"10\">"
				+ "<wallpaper type=\"0\"/><image left=\"100\" top=\"100\" src=\"red.png\"/></magiclocker>");
	}

	private static void writeTheme(String name, boolean withPoster, String layout) throws Exception {
		// Each theme is a folder named after the theme, and the same name goes into its metadata
		// title.
		File dir = new File(Environment.getExternalStorageDirectory(), "MagicLockerThemesDebug/" + name);
		write(new File(dir, "metadata.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><metadata><title>"
				+ name + "</title><author>Tester</author><version>1.0</version>"
				+ "<magiclockerVersionCode>1</magiclockerVersionCode></metadata>");
		// The layout and its image sit under resources/assets/standard, and the wallpaper under
		// resources/wallpaper/standard; the structure check reports on these paths.
		write(new File(dir, "resources/assets/standard/layout.xml"), layout);
		image(new File(dir, "resources/assets/standard/red.png"), Color.RED, Bitmap.CompressFormat.PNG);
		image(new File(dir, "resources/wallpaper/standard/wallpaper.jpg"), Color.BLUE, Bitmap.CompressFormat.JPEG);
		if (withPoster) {
			image(new File(dir, "poster/poster.jpg"), Color.GREEN, Bitmap.CompressFormat.JPEG);
		}
	}

	@Test
	public void aFolderWithoutItsPosterIsReportedMissingIt() throws Exception {
		writeTheme("partial", false);
		DebugThemesListActivity list = Robolectric.buildActivity(DebugThemesListActivity.class).setup().get();
		ListView themes = (ListView) list.findViewById(R.id.themes_list);
		// The list shows exactly one entry, the folder just written.
		assertEquals(1, themes.getAdapter().getCount());
		// Clicking row 0 starts the info screen, with the folder name under
		// intent_extra_theme_name.
		shadowOf(themes).performItemClick(0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("partial", intent.getStringExtra("intent_extra_theme_name"));

		DebugThemeInfo info = Robolectric.buildActivity(DebugThemeInfo.class, intent).setup().get();
		// Without the poster the checker counts 2 missed entries; the report below names the
		// poster as one of them.
		assertEquals("Theme Structure Checker: (Missed 2 elements)",
				((TextView) info.findViewById(R.id.dir_structrure_checker_title)).getText().toString());
		String report = ((TextView) info.findViewById(R.id.dir_structure_checker)).getText().toString();
		assertTrue(report, report.contains("/poster/poster.jpg ... (Missed)"));
		assertTrue(report, report.contains("/resources/assets/standard/layout.xml ... (OK)"));
	}

	/** Presses Load and waits until the install thread has reported back (the dialog is gone). */
	private static DebugThemeInfo load(String name) throws Exception {
		DebugThemeInfo info = Robolectric.buildActivity(DebugThemeInfo.class,
				new Intent().putExtra("intent_extra_theme_name", name)).setup().get();
		// Load is only tried once the structure check has passed, so every theme given to this
		// helper must be complete.
		assertEquals("Theme Structure Checker: Success.",
				((TextView) info.findViewById(R.id.dir_structrure_checker_title)).getText().toString());
		info.findViewById(R.id.btn_load).performClick();
		// Waits at most 20 seconds, so a load that never reports back fails the assertion below
		// instead of hanging the test.
		long end = System.currentTimeMillis() + 20000;
		while (info.progressDialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// The install thread reports through the main looper, so the looper is idled on each
			// pass to let that message run and dismiss the dialog.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("the load reports back", info.progressDialog.isShowing());
		return info;
	}

	@Test
	public void aCompleteFolderLoadsAndDraws() throws Exception {
		writeTheme("demo", true);
		DebugThemeInfo info = load("demo");
		Intent started = shadowOf(info).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MagicLockerActivity.class.getName(), started.getComponent().getClassName());
		// After this load the manager reports load state 2 and names the installed copy demo.ml,
		// after the folder demo.
		assertEquals(2, app.getThemeManager().getLoadState());
		assertEquals("demo.ml", app.getThemeManager().getCurrentThemeName());

		// A frame of the loaded theme, drawn as the lock screen's draw thread does.
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Draws the root element straight onto a 480x800 bitmap. Pixel 120,120 lies inside the
		// 40x40 red image at 100..140, so it must be red.
		ElementRegistry.getFirst().draw(System.currentTimeMillis(), new Canvas(frame), new Paint());
		assertEquals(Color.RED, frame.getPixel(120, 120));
	}

	/** A layout or a metadata.xml that does not load is reported as a failure, with the error. */
	@Test
	public void aThemeThatDoesNotLoadIsReportedWithTheError() throws Exception {
		// The layout text is not XML, so the load must fail while the structure check still
		// passes.
		writeTheme("broken", true, "not a layout");
		DebugThemeInfo info = load("broken");
		// A failure shows the load-failed toast, keeps a non-empty last error, copies that error
		// into outputView, and starts no activity.
		assertEquals(info.getString(R.string.msg_theme_load_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(ThemeManager.getLastError().isEmpty());
		assertEquals(ThemeManager.getLastError(), info.outputView.getText().toString());
		assertNull(shadowOf(info).getNextStartedActivity());

		// a metadata.xml that does not parse, and one without magiclockerVersionCode
		for (String metadata : new String[] { "not metadata", "<metadata><title>old</title></metadata>" }) {
			// Each pass rewrites a complete folder and then replaces only its metadata.xml, so the
			// metadata is the only thing that can fail.
			writeTheme("old", true);
			write(new File(Environment.getExternalStorageDirectory(), "MagicLockerThemesDebug/old/metadata.xml"), metadata);
			// Toasts are counted before the load, so each bad metadata must add exactly one toast,
			// the load-failed one.
			int toasts = ShadowToast.shownToastCount();
			info = load("old");
			assertEquals(metadata, toasts + 1, ShadowToast.shownToastCount());
			assertEquals(info.getString(R.string.msg_theme_load_failed), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(info).getNextStartedActivity());
		}
		// a copy without metadata.xml has no metadata
		assertNull(info.loadThemeMetadata("none.ml"));
	}
}
