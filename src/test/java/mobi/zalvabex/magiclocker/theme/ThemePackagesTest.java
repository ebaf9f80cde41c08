/*
 * Runs theme install, load, pruning and per-theme storage through the app's own
 * MagicLockerApplication under Robolectric, using the bundled classic.ml from assets. setUp marks
 * external storage mounted and takes the app's ThemeManager, and most tests start from
 * installAndApplyBundled. Two helpers build other packages: repack copies the bundled zip with one
 * entry swapped, and zip writes a minimal package and installs it. These feed the loader a newer
 * version code, a broken layout, extra size folders or a strings file. Results are read from
 * static holders such as DataCenter, ThemeSettingsManager, StringsLoader, PurchaseManager and
 * ElementRegistry after ThemeManager.execute, because loading fills those rather than the manager
 * alone.
 */
package mobi.zalvabex.magiclocker.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.action.AppShortcut;
import mobi.zalvabex.magiclocker.action.ShortcutItem;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.dao.ThemeDatabaseHelper;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.f.a.GenericManifestException;
import mobi.zalvabex.magiclocker.f.a.ThemeFileException;
import mobi.zalvabex.magiclocker.manager.PurchaseManager;
import mobi.zalvabex.magiclocker.manager.StringsLoader;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.manager.TypefaceCache;

/**
 * The theme jobs as the app runs them: the Application's theme manager, database and stores, on the
 * bundled theme that the build zips into assets/themes/classic.ml.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePackagesTest {
	/**
	 * Serves as the asset name under themes/, the installed file name in the external files
	 * folder, and the folder name the theme unpacks to under getFilesDir.
	 */
	private static final String BUNDLED = "classic.ml";

	private MagicLockerApplication app;
	private ThemeManager themeManager;

	@Before
	public void setUp() {
		// Mounted before any test touches getExternalFilesDir, which is where installed .ml files
		// are written and read here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (MagicLockerApplication) RuntimeEnvironment.getApplication();
		// Taken once per test; app.onCreate replaces the manager (see
		// currentThemeIsLoadedAgainAtStart), so a test that restarts the app must fetch it again.
		themeManager = app.getThemeManager();
	}

	/**
	 * The list is raw, so each element is cast to ThemeRecord and its fileName compared; an empty
	 * list gives false.
	 */
	private static boolean containsFile(List themes, String fileName) {
		for (Object theme : themes) {
			if (((ThemeRecord) theme).fileName.equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	/** Copies the bundled theme under another name, with one entry replaced. */
	private File repack(String name, String entryName, String content) throws Exception {
		// Written to the same folder that installAllThemes copies the bundled theme into, so
		// installThemes can be pointed at it like any installed package.
		File out = new File(app.getExternalFilesDir(null), name);
		InputStream in = app.getAssets().open("themes/" + BUNDLED);
		ZipInputStream zin = new ZipInputStream(in);
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(out));
		// Entries are copied in their original order; each one's bytes are read into data before
		// deciding, so a replaced entry's original bytes are read and dropped.
		for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the current entry, which ends this loop without
			// touching the next entry.
			for (int n; (n = zin.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			// A fresh ZipEntry carries only the name, so ZipOutputStream computes size and CRC
			// itself and uses its default DEFLATED method.
			zout.putNextEntry(new ZipEntry(e.getName()));
			zout.write(e.getName().equals(entryName) ? content.getBytes("UTF-8") : data.toByteArray());
			zout.closeEntry();
		}
		// Unlike zip, repack does not install; callers pass the file to installThemes themselves.
		zin.close();
		zout.close();
		return out;
	}

	/** A theme file of the given entry names and texts, with metadata.xml first. */
	private File zip(String name, String... entries) throws Exception {
		File out = new File(app.getExternalFilesDir(null), name);
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(out));
		// metadata.xml always comes first, with title T and version code 1, before any
		// caller-given entry.
		zout.putNextEntry(new ZipEntry("metadata.xml"));
		zout.write("<metadata><title>T</title><magiclockerVersionCode>1</magiclockerVersionCode></metadata>".getBytes("UTF-8"));
		// Arguments alternate name and text: zip("de.ml", "a/layout.xml", "<x/>") adds one entry
		// a/layout.xml; an odd count throws at entries[i + 1].
		for (int i = 0; i < entries.length; i += 2) {
			zout.putNextEntry(new ZipEntry(entries[i]));
			zout.write(entries[i + 1].getBytes("UTF-8"));
		}
		zout.close();
		// Installing is part of the helper, and exactly one package must be reported.
		assertEquals(1, ThemeLoader.installThemes(app.getPackageName(), out.getPath()));
		return out;
	}

	private void installAndApplyBundled() throws Exception {
		ThemeLoader.installAllThemes(app);
		// execute returns null on success and an exception object on failure (see the newer-app
		// and broken-layout tests).
		assertNull(themeManager.execute(BUNDLED, true));
	}

	@Test
	public void bundledThemeIsInstalledListedAndApplied() throws Exception {
		// hasNoThemes is checked as the code returns it: false before the first install and true
		// after.
		assertFalse(ThemeLoader.hasNoThemes(app));
		assertEquals(1, ThemeLoader.installAllThemes(app));
		assertTrue(ThemeLoader.hasNoThemes(app));
		assertTrue(new File(app.getExternalFilesDir(null), BUNDLED).exists());
		assertTrue(containsFile(themeManager.getInstalledThemes(), BUNDLED));

		// mkdirs makes old.ml a directory standing for a leftover unpacked theme; applying the
		// bundled theme removes it (checked below).
		File stale = new File(app.getFilesDir(), "old.ml");
		stale.mkdirs();
		assertNull(themeManager.execute(BUNDLED, true));
		assertEquals(ThemeManager.LOAD_STATE_LOADED, themeManager.getLoadState());
		// A successful load leaves the last error as an empty string, not null.
		assertEquals("", ThemeManager.getLastError());
		assertEquals("Classic", themeManager.getTheme().title);
		// Themes installed here always use the app's own package name, which getThemePackage
		// reports back.
		assertEquals(app.getPackageName(), themeManager.getThemePackage());
		assertNotNull(ElementRegistry.getFirst());
		assertTrue(ElementRegistry.get(1) != null);
		assertTrue(new File(app.getFilesDir(), BUNDLED + "/resources/assets/standard/layout.xml").exists());
		assertFalse(stale.exists());
		// theme strings, settings and rewards came in with the layout
		assertEquals("Slide to unlock", StringsLoader.getString("welcome"));
		assertEquals(0xFFFFFFFF, DataCenter.getSettingInt("text_color"));
		// The price key is the package name joined directly to the reward id, with no separator.
		assertEquals(30, PurchaseManager.getPrice(app.getPackageName() + "shortcuts"));
		assertNotNull(themeManager.getWallpaper());
	}

	@Test
	public void currentThemeIsLoadedAgainAtStart() throws Exception {
		installAndApplyBundled();
		// Calling onCreate again simulates a restart: the new manager must load the stored current
		// theme by itself.
		app.onCreate();
		ThemeManager restarted = app.getThemeManager();
		assertTrue(restarted != themeManager);
		assertEquals(ThemeManager.LOAD_STATE_LOADED, restarted.getLoadState());
		assertEquals(BUNDLED, restarted.getCurrentThemeName());
	}

	@Test
	public void themeForNewerAppIsRefused() throws Exception {
		// One above the app's own versionCode, so the metadata asks for a newer app.
		int newer = MagicLockerApplication.versionCode + 1;
		File file = repack("newer.ml", "metadata.xml", "<metadata><title>Newer</title>"
				+ "<magiclockerVersionCode>" + newer + "</magiclockerVersionCode></metadata>");
		// Installing still counts the package; the version check happens only when execute loads
		// it.
		assertEquals(1, ThemeLoader.installThemes(app.getPackageName(), file.getPath()));
		assertTrue(themeManager.execute("newer.ml", true) instanceof GenericManifestException);
		assertEquals(ThemeManager.LOAD_STATE_NONE, themeManager.getLoadState());
		// A refused theme is never unpacked.
		assertFalse(new File(app.getFilesDir(), "newer.ml").exists());
	}

	@Test
	public void brokenLayoutIsUnloadedAndItsErrorKept() throws Exception {
		// The bundled theme is applied first so the failed load can be seen to clear the current
		// name and delete classic.ml's unpacked folder.
		installAndApplyBundled();
		File file = repack("broken.ml", "resources/assets/standard/layout.xml",
				"<magiclocker><nosuchtag/></magiclocker>");
		ThemeLoader.installThemes(app.getPackageName(), file.getPath());
		assertTrue(themeManager.execute("broken.ml", true) instanceof ThemeFileException);
		// The kept error text names the unknown tag.
		assertTrue(ThemeManager.getLastError().contains("nosuchtag"));
		assertEquals(ThemeManager.LOAD_STATE_NONE, themeManager.getLoadState());
		assertNull(themeManager.getCurrentThemeName());
		assertFalse(new File(app.getFilesDir(), BUNDLED).exists());
	}

	/** With no folder for the screen, the one nearest its height is used; the standard one again after. */
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void nearestFolderServesAnotherScreen() throws Exception {
		// The screen is 800dp high at mdpi and the package has no standard folder: 480-900 is 100
		// away from 800 and 480-100 is 700 away, so 480-900 wins; 480-100 holds a bad tag, so
		// choosing it would make execute fail.
		zip("sizes.ml", "resources/assets/480-900/layout.xml", "<magiclocker version=\"1\"/>",
				"resources/assets/480-100/layout.xml", "<magiclocker><nosuchtag/></magiclocker>");
		assertNull(themeManager.execute("sizes.ml", true));
		// screenHeight takes the chosen folder's height, not the device's.
		assertEquals(900, DataCenter.screenHeight);
		installAndApplyBundled();
		// The bundled theme has a standard folder, so the height returns to the device's 800.
		assertEquals(800, DataCenter.screenHeight);
	}

	/** A locale without a country reads the language's strings file. */
	@Test
	@Config(qualifiers = "de")
	public void languageOnlyLocaleReadsItsStrings() throws Exception {
		// The qualifier gives a locale with language de and no country; the strings file is named
		// by language only.
		zip("de.ml", "resources/assets/standard/layout.xml", "<magiclocker version=\"1\"/>",
				"resources/strings/de.strings", "\"welcome\" = \"Entsperren\"");
		assertNull(themeManager.execute("de.ml", true));
		assertEquals("Entsperren", StringsLoader.getString("welcome"));
	}

	@Test
	public void themeWhoseFileIsGoneIsPruned() throws Exception {
		installAndApplyBundled();
		// Stored for the current (bundled) theme; it must survive pruning of another theme.
		ThemeSettingsManager.setSetting("text_color", String.valueOf(0xFFFFEB3B));
		File file = repack("gone.ml", "metadata.xml", "<metadata><title>Gone</title>"
				+ "<magiclockerVersionCode>1</magiclockerVersionCode></metadata>");
		ThemeLoader.installThemes(app.getPackageName(), file.getPath());
		// Writes into gone.ml's own preferences so their clearing on pruning can be checked.
		ThemeSettingsManager.getPreferences("gone.ml").edit().putString("text_color", "x").commit();
		assertTrue(containsFile(themeManager.getInstalledThemes(), "gone.ml"));

		// Removing the package file is what makes the next getInstalledThemes drop the theme.
		assertTrue(file.delete());
		List themes = themeManager.getInstalledThemes();
		assertFalse(containsFile(themes, "gone.ml"));
		assertTrue(containsFile(themes, BUNDLED));
		// Pruning removes the database record and empties that theme's preferences, but leaves the
		// current theme's stored setting alone.
		assertNull(ThemeDatabaseHelper.getTheme("gone.ml"));
		assertTrue(ThemeSettingsManager.getPreferences("gone.ml").getAll().isEmpty());
		assertEquals(String.valueOf(0xFFFFEB3B), ThemeSettingsManager.getSettingValue("text_color", null));
	}

	@Test
	public void settingsAndControlValuesPersistPerTheme() throws Exception {
		installAndApplyBundled();
		ThemeSettingsManager.setSetting("text_color", String.valueOf(0xFFFFEB3B));
		assertEquals(0xFFFFEB3B, DataCenter.getSettingInt("text_color"));
		assertEquals(String.valueOf(0xFFFFEB3B), ThemeSettingsManager.getSettingValue("text_color", null));
		// An unknown key returns the supplied default, here null.
		assertNull(ThemeSettingsManager.getSettingValue("no_such_setting", null));

		// a reload keeps the stored value
		assertNull(themeManager.execute(BUNDLED, true));
		assertEquals(0xFFFFEB3B, DataCenter.getSettingInt("text_color"));

		// applyDefaults sets both the stored value and DataCenter back to the theme's default.
		ThemeSettingsManager.applyDefaults();
		assertEquals(0xFFFFFFFF, DataCenter.getSettingInt("text_color"));
		assertEquals(String.valueOf(0xFFFFFFFF), ThemeSettingsManager.getSettingValue("text_color", null));

		ThemeSettingsManager.broadcastIntValue("volume", 7);
		// broadcastIntValue posts its work to the main looper, so the value is only readable after
		// idling it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, ThemeSettingsManager.getIntValue("volume", 0));
		// A key never broadcast gives the supplied default 0.
		assertEquals(0, ThemeSettingsManager.getIntValue("other", 0));
	}

	@Test
	public void wallpaperFollowsModeAndAssignment() throws Exception {
		installAndApplyBundled();
		// mode 0 (the layout's wallpaper type): the theme's wallpaper
		assertNotNull(ThemeSettingsManager.wallpaperBitmap);
		assertFalse(ThemeSettingsManager.hasUserBackground());

		// Mode 1 makes the settings cache report the theme as customizable.
		ThemeSettingsManager.setWallpaperMode(1, false);
		assertTrue(app.settingsCache.isCustomizable());
		// Assignment 1 selects the system wallpaper: no theme bitmap is kept and usesWallpaper
		// turns true.
		ThemeSettingsManager.getCurrentPreferences().edit().putString("opt_assign_wallpaper", "1").commit();
		ThemeSettingsManager.refreshWallpaper(null);
		assertNull(ThemeSettingsManager.wallpaperBitmap);
		assertTrue(ThemeSettingsManager.usesWallpaper());

		// 2: the user's background, scaled to 480x800
		File theme = new File(app.getFilesDir(), BUNDLED + "/resources/wallpaper/standard/wallpaper.jpg");
		// user_perfer_bg.jpg is the file name the user background is read from; the theme's own
		// jpg is moved there as a ready picture.
		File user = new File(app.getFilesDir(), "user_perfer_bg.jpg");
		assertTrue(theme.renameTo(user));
		// Assignment 2 with the file present loads the user background, scaled to 800 pixels high
		// on this screen.
		ThemeSettingsManager.refreshWallpaper("2");
		assertTrue(ThemeSettingsManager.hasUserBackground());
		assertEquals(800, ThemeSettingsManager.wallpaperBitmap.getHeight());

		// Under mode 2 the same assignment leaves no bitmap.
		ThemeSettingsManager.setWallpaperMode(2, false);
		ThemeSettingsManager.refreshWallpaper("2");
		assertNull(ThemeSettingsManager.wallpaperBitmap);
	}

	@Test
	public void fontsAreSharedAndDroppedWithTheirLastSlot() throws Exception {
		installAndApplyBundled();
		// Typefaces are looked up by spec string and held per slot number; an instance is shared
		// while any slot still holds its spec.
		TypefaceCache fonts = themeManager.resourceCache;
		// Trace: size:30 in slots 1 and 2 is one instance; size:20 takes slot 1, slot 2 still
		// holds size:30, so slot 3 gets the same instance; after size:20 takes slots 2 and 3, no
		// slot holds size:30 and slot 4 gets a new one.
		Object big = fonts.useTypeface("size:30", 1);
		assertEquals(30, fonts.useTypeface("size:30", 1).fontSize);
		assertTrue(big == fonts.useTypeface("size:30", 2));
		fonts.useTypeface("size:20", 1);
		assertTrue(big == fonts.useTypeface("size:30", 3));
		fonts.useTypeface("size:20", 2);
		fonts.useTypeface("size:20", 3);
		assertTrue(big != fonts.useTypeface("size:30", 4));
	}

	@Test
	public void chosenShortcutAppsAreKeptPerTheme() throws Exception {
		installAndApplyBundled();
		AppShortcut mail = new AppShortcut();
		mail.shortcutKey = "s1";
		mail.packageName = "com.example.mail";
		mail.className = "com.example.mail.Inbox";
		mail.label = FormattedText.create("Mail", null);
		mail.icon = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		// The chosen app is stored for slot s1 under the theme's file name.
		app.appConfig.updateApp(BUNDLED, mail);

		// Reloading reads the stored choice back into appConfig.
		assertNull(themeManager.execute(BUNDLED, true));
		ShortcutItem item = app.appConfig.getItem("s1");
		assertTrue(item instanceof AppShortcut);
		assertEquals("com.example.mail.Inbox", ((AppShortcut) item).className);
		assertEquals("Mail", app.appConfig.getLabel("s1"));

		// After updateKey for the slot and a reload, s1 no longer resolves to an AppShortcut.
		app.appConfig.updateKey(BUNDLED, "s1");
		assertNull(themeManager.execute(BUNDLED, true));
		assertFalse(app.appConfig.getItem("s1") instanceof AppShortcut);
	}
}
