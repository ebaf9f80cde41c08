/*
 * Robolectric tests drive the LocalLocker theme list tab, built as a child of a host activity,
 * through its secondary features: the four-item More themes chooser, the rate-me prompt that
 * counts openings, a promoted entry read from ThemesList.xml, the layout when external storage is
 * removed, and the re-apply of the current theme when a Setting intent hands its file over again.
 * Each test starts from SettingsProcessSupport.startForThemeList() in the @Before method. The
 * helpers share the app field: openTab builds a tab and waits out its install dialog, and next()
 * runs the main looper before taking the app's next started activity.
 */
package mobi.zalvabex.magiclocker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mobi.zalvabex.magiclocker.view.SettingsProcessSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;

/**
 * The theme list tab's other jobs: More themes, rate-me, promoted entries, no storage, and the
 * re-apply of a re-installed current theme (the tab built under a host, as in ThemeListTest).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ThemeListMoreTest {
	/**
	 * Package name of the theme package the first test installs; its theme folder is derived from
	 * the app's own external files path.
	 */
	private static final String THEME_PKG = "mobi.zalvabex.magiclocker.theme.lost";

	private MagicLockerApplication app;

	@Before
	public void startSettingsProcess() {
		app = SettingsProcessSupport.startForThemeList();
	}

	/**
	 * The host is a plain Activity run through its whole setup, so the tab has a live parent.
	 */
	private LocalLocker openTab() throws InterruptedException {
		return openTab(Robolectric.buildActivity(Activity.class).setup().get());
	}

	private LocalLocker openTab(Activity host) throws InterruptedException {
		ActivityController<LocalLocker> controller = Robolectric.buildActivity(LocalLocker.class);
		// The parent is set before setup, so the tab already has it from onCreate on.
		shadowOf(controller.get()).setParent(host);
		LocalLocker locker = controller.setup().get();
		// A null installingDialog counts as done as well as a hidden one, so openings that start
		// no install return at once.
		waitFor("the install", () -> locker.installingDialog == null || !locker.installingDialog.isShowing());
		return locker;
	}

	/**
	 * Idling first lets clicks that post their activity start to the main looper finish;
	 * getNextStartedActivity also removes the intent it returns, so each call yields a newer start
	 * or null.
	 */
	private Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Clicks More themes and picks an item of the chooser dialog: 0 is the new-themes page, 1 and
	 * 2 are the two store searches, 3 is the reinstall.
	 */
	private Intent chooseMoreThemes(LocalLocker locker, int item) {
		locker.findViewById(R.id.btn_more_themes).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the count on every call makes a changed chooser fail here instead of at a wrong
		// click.
		assertEquals(4, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(item);
		return next();
	}

	@Test
	public void moreThemesOffersTheWebsiteTheMarketsAndTheReinstall() throws Exception {
		// A theme package whose theme file is there but not recorded.
		PackageInfo info = new PackageInfo();
		info.packageName = THEME_PKG;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = THEME_PKG;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Swapping the app's package name in its external files path for THEME_PKG gives the
		// folder the test expects to belong to that package.
		File dir = new File(app.getExternalFilesDir(null).getPath().replace(app.getPackageName(), THEME_PKG));
		dir.mkdirs();
		// The theme file is a zip holding only a metadata.xml with the title Lost.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "lost.ml")))) {
			zip.putNextEntry(new ZipEntry("metadata.xml"));
			zip.write("<?xml version=\"1.0\"?><metadata><title>Lost</title></metadata>".getBytes("UTF-8"));
		}
		LocalLocker locker = openTab();
		// Only the bundled theme is listed, since lost.ml is on disk but not yet recorded.
		assertEquals(1, locker.themeAdapter.getCount());

		// the new-themes page, with a spinner until the page has loaded
		RemNewTheme page = Robolectric.buildActivity(RemNewTheme.class, chooseMoreThemes(locker, 0)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.wv);
		waitFor("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://themes.example/popupnewthemes", shadowOf(web).getLastLoadedUrl());
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Reporting progress 100 through the page's chrome client is what should close the
		// spinner; the idle runs any dismissal posted to the main looper.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(spinner.isShowing());
		assertEquals("market://search?q=mobi.zalvabex.magiclocker.theme", chooseMoreThemes(locker, 1).getDataString());
		assertEquals("amzn://apps/android?s=mobi.zalvabex.magiclocker.theme", chooseMoreThemes(locker, 2).getDataString());
		chooseMoreThemes(locker, 3);
		// The reinstall records lost.ml, so the count goes from 1 to 2 with the new record at
		// index 1, after the bundled theme.
		assertEquals(2, locker.themeAdapter.getCount());
		assertEquals(THEME_PKG, ((ThemeRecord) locker.themeAdapter.getItem(1)).packageName);
	}

	/** Opens the tab once more and answers the rate-me prompt it shows, or null. */
	private Dialog openAndGetRatePrompt() throws InterruptedException {
		// Remembering the latest dialog before opening keeps a prompt from an earlier opening from
		// being taken for a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		openTab();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts as the rate prompt only if it is new, showing, and holds the rate_yes
		// view.
		return dialog != before && dialog.isShowing() && dialog.findViewById(R.id.rate_yes) != null ? dialog : null;
	}

	private void openFiveTimesWithoutPrompt() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			// The message names the opening, from 1 to 5, that showed a prompt too early.
			assertNull("prompt on opening " + (i + 1), openAndGetRatePrompt());
		}
	}

	@Test
	public void ratePromptOnTheSixthOpeningAndItsThreeAnswers() throws Exception {
		// Before the wizard ran the tab installs nothing; only the openings count.
		SettingsProcessSupport.putBoolean(app, "firstRunPref", true);
		openFiveTimesWithoutPrompt();
		// Later: counted again from the start.
		openAndGetRatePrompt().findViewById(R.id.rate_later).performClick();
		openFiveTimesWithoutPrompt();
		// Never: no more prompts.
		openAndGetRatePrompt().findViewById(R.id.rate_no).performClick();
		// After Never even a sixth opening brings no prompt back.
		assertNull(openAndGetRatePrompt());

		// Yes opens the app's market page, and the prompt does not come back.
		app.preferences.putInt("rateOptionPref", 1);
		openAndGetRatePrompt().findViewById(R.id.rate_yes).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
		assertNull(openAndGetRatePrompt());
	}

	@Test
	public void aPromotedEntryOpensItsMarketPageByTapAndByDownload() throws Exception {
		// The list goes into the app's own external files folder and names one theme by index,
		// package, title and thumbnail; the test expects it at grid position 0.
		try (FileWriter list = new FileWriter(new File(app.getExternalFilesDir(null), "ThemesList.xml"))) {
			list.write("<themes><theme idx=\"1\" packname=\"mobi.zalvabex.magiclocker.theme.aurora\""
					+ " title=\"Aurora\" img=\"aurora.png\"/></themes>");
		}
		LocalLocker locker = openTab();
		GridView grid = (GridView) locker.findViewById(R.id.gridview);
		String page = "market://details?id=mobi.zalvabex.magiclocker.theme.aurora";

		// A tap on position 0 with no view and id 0.
		grid.performItemClick(null, 0, 0);
		assertEquals(page, next().getDataString());

		// A long press on the first child opens the context menu, which appears as an alert dialog
		// whose first item is Download.
		grid.showContextMenuForChild(grid.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.download), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		assertEquals(page, next().getDataString());
	}

	@Test
	public void withoutStorageTheGridGivesWayToChangeTheme() throws Exception {
		// The storage state is set before openTab so the tab sees no storage while it is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		LocalLocker locker = openTab();

		assertEquals(View.VISIBLE, locker.findViewById(R.id.op_change_theme).getVisibility());
		assertEquals(View.GONE, locker.findViewById(R.id.gridview).getVisibility());
		assertEquals(View.GONE, locker.findViewById(R.id.btn_more_themes).getVisibility());
	}

	@Test
	public void aReinstalledCurrentThemeIsAppliedAgainAndOffersCustomisation() throws Exception {
		LocalLocker first = openTab();
		ThemeRecord bundled = (ThemeRecord) first.themeAdapter.getItem(0);
		// Applying the bundled theme first makes it the theme in use, which the hand-over below
		// must apply again.
		LocalLocker.applyTheme(bundled.fileName, bundled.metadata.title, false);
		// Both the hidden loading dialog and the mediator's in-use file name are awaited, so the
		// apply has fully round-tripped.
		waitFor("the theme in use", () -> !first.loadingDialog.isShowing()
				&& bundled.fileName.equals(MagicLockerApplication.interProcessMediator.getInUseThemeFileName()));

		// Its package hands the same theme file over to the settings again.
		Intent handOver = new Intent(app, Setting.class)
				.putExtra("mobi.zalvabex.magiclocker.extra_installer_theme_path", bundled.filePath)
				.putExtra("mobi.zalvabex.magiclocker.extra_installer_package_name", app.getPackageName());
		// The Setting activity built from the hand-over intent is the tab's host this time.
		LocalLocker locker = openTab(Robolectric.buildActivity(Setting.class, handOver).setup().get());

		// A non-null loadingDialog shows that an apply was sent while the tab was opening.
		assertNotNull("no apply sent", locker.loadingDialog);
		// Code 0 comes back: the customisation pop-up leads to the customisation tab.
		waitFor("the pop-up", () -> locker.confirmDialog.isShowing());
		locker.confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent customise = next();
		assertEquals(Setting.class.getName(), customise.getComponent().getClassName());
		// The default -1 makes a missing SHOW_TYPE extra fail the comparison with 2.
		assertEquals(2, customise.getIntExtra("SHOW_TYPE", -1));
	}
}
