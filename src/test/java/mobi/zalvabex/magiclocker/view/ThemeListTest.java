/*
 * Robolectric tests of the theme list tab (LocalLocker): listing the bundled theme, applying a
 * theme through the ThemeApplyConfirmer activity and back, taking a status code while another load
 * runs, a destroyed tab, a failed apply, the context-menu uninstall, and a theme made for a newer
 * app version. openTab builds the tab under a plain host and waits out its install; tapAndConfirm
 * then plays a tap, the confirmer's click and the result's return, after which the tab's resume
 * sends the apply. handOverThemePackage installs THEME_PKG and puts paths to theme files whose
 * layout is not XML into Setting's static packageName and themePath before a tab is opened, so
 * applying them fails. stateOf reads an entry's state label; @Before sets the app field each test
 * uses.
 */
package mobi.zalvabex.magiclocker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static mobi.zalvabex.magiclocker.view.SettingsProcessSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;
import mobi.zalvabex.magiclocker.interprocess.ApplyingThemeHolder;
import mobi.zalvabex.magiclocker.interprocess.InterProcessEventApplyingTheme;
import mobi.zalvabex.magiclocker.library.customization.ThemeApplyConfirmer;
import mobi.zalvabex.magiclocker.theme.ThemeManager;

/**
 * The theme list tab (LocalLocker) in the settings process. The host runs one process and does not
 * start tab children, so the tab is built on its own with a parent, and the main process's side of
 * the apply event is played by a second event bound to the app's theme engine.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ThemeListTest {
	/**
	 * Package name of the failing themes that handOverThemePackage installs.
	 */
	private static final String THEME_PKG = "mobi.zalvabex.magiclocker.theme.broken";

	private MagicLockerApplication app;

	@Before
	public void startSettingsProcess() {
		app = SettingsProcessSupport.startForThemeList();
	}

	/** Builds the tab under a host activity and runs it to its first resume and the install. */
	private ActivityController<LocalLocker> openTab() throws InterruptedException {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityController<LocalLocker> controller = Robolectric.buildActivity(LocalLocker.class);
		shadowOf(controller.get()).setParent(host);
		// setup() runs create, start and resume, so the tab's first resume has happened before the
		// wait.
		controller.setup();
		LocalLocker locker = controller.get();
		// A null installingDialog counts as done as well as a hidden one, so openings that start
		// no install return at once.
		waitFor("the install", () -> locker.installingDialog == null || !locker.installingDialog.isShowing());
		return controller;
	}

	private static String stateOf(LocalLocker locker, int position) {
		GridView grid = (GridView) locker.findViewById(R.id.gridview);
		// notifyDataSetChanged before getView with a null convertView gives a freshly bound view,
		// so the label shows the current state; it is the empty string for an entry not in use.
		locker.themeAdapter.notifyDataSetChanged();
		return ((TextView) locker.themeAdapter.getView(position, null, grid).findViewById(R.id.theme_state))
				.getText().toString();
	}

	/** Taps the entry, confirms in the confirmer, and comes back to the tab, which sends the apply. */
	private static void tapAndConfirm(ActivityController<LocalLocker> controller, int position) {
		LocalLocker locker = controller.get();
		GridView grid = (GridView) locker.findViewById(R.id.gridview);
		// The position is also passed as the item id.
		grid.performItemClick(null, position, position);
		// Taking the started activity also removes it from the shadow's queue; null means the tap
		// started no confirmer.
		ShadowActivity.IntentForResult started = shadowOf(locker).getNextStartedActivityForResult();
		assertNotNull("no confirmer started", started);
		assertEquals(ThemeApplyConfirmer.class.getName(), started.intent.getComponent().getClassName());
		ThemeRecord record = (ThemeRecord) locker.themeAdapter.getItem(position);
		// The confirmer must receive the file name of the very entry that was tapped.
		assertEquals(record.fileName, started.intent.getStringExtra("magiclocker.cc.extra_themefilename"));

		// The confirmer is built from the intent the tab started, so it reads the same extras.
		ThemeApplyConfirmer confirmer = Robolectric.buildActivity(ThemeApplyConfirmer.class, started.intent)
				.setup().get();
		confirmer.findViewById(R.id.confirm_apply).performClick();
		assertTrue(confirmer.isFinishing());
		// Pausing before delivering the result and resuming after it keeps the order in which the
		// tab receives its result before its resume, and the resume is where the apply is sent.
		controller.pause();
		shadowOf(locker).callOnActivityResult(started.requestCode, shadowOf(confirmer).getResultCode(),
				shadowOf(confirmer).getResultIntent());
		controller.resume();
	}

	/**
	 * Writes a theme file of the package THEME_PKG made for the given app version, whose layout is not
	 * XML, so applying it fails.
	 */
	private String writeBrokenTheme(String name, int versionCode) throws Exception {
		// Swapping the app's package name in its external files path for THEME_PKG gives that
		// package's theme folder.
		File dir = new File(app.getExternalFilesDir(null).getPath().replace(app.getPackageName(), THEME_PKG));
		dir.mkdirs();
		File file = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("metadata.xml"));
			// The title carries the file name, and magiclockerVersionCode holds the app version
			// the theme claims to need.
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><metadata><title>Broken " + name
					+ "</title><magiclockerVersionCode>" + versionCode + "</magiclockerVersionCode></metadata>").getBytes("UTF-8"));
			// This layout entry is plain text, not XML, which is what makes the apply fail.
			zip.putNextEntry(new ZipEntry("resources/assets/standard/layout.xml"));
			zip.write("not a layout".getBytes("UTF-8"));
		}
		return file.getPath();
	}

	/** Installs the theme package and hands its theme files over, as Setting does with the installer extras. */
	private void handOverThemePackage(int versionCode, String... names) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = THEME_PKG;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = THEME_PKG;
		shadowOf(app.getPackageManager()).installPackage(info);
		StringBuilder paths = new StringBuilder();
		for (String name : names) {
			// Paths are joined with semicolons and no leading one: the names one.ml and two.ml
			// give dir/one.ml;dir/two.ml.
			paths.append(paths.length() == 0 ? "" : ";").append(writeBrokenTheme(name, versionCode));
		}
		// The tab reads these static fields when it opens; the failed-apply test shows themePath
		// is null again afterwards.
		Setting.packageName = THEME_PKG;
		Setting.themePath = paths.toString();
	}

	@Test
	public void gridListsTheBundledThemeAfterTheFirstResume() throws Exception {
		LocalLocker locker = openTab().get();

		assertEquals(1, locker.themeAdapter.getCount());
		ThemeRecord bundled = (ThemeRecord) locker.themeAdapter.getItem(0);
		assertEquals(app.getPackageName(), bundled.packageName);
		// The count label is the installed_theme_count string formatted with 1.
		assertEquals(app.getString(R.string.installed_theme_count, 1),
				((TextView) locker.findViewById(R.id.installed_themes_count)).getText().toString());
	}

	@Test
	public void applyingTheBundledThemeRoundTripsToCodeZeroAndMarksItInUse() throws Exception {
		ActivityController<LocalLocker> controller = openTab();
		LocalLocker locker = controller.get();
		ThemeRecord bundled = (ThemeRecord) locker.themeAdapter.getItem(0);
		// The empty label shows the bundled theme is not in use yet.
		assertEquals("", stateOf(locker, 0));

		tapAndConfirm(controller, 0);
		waitFor("the theme to load", () -> app.getThemeManager().getLoadState() == 2
				&& locker.loadingDialog != null && !locker.loadingDialog.isShowing());
		// Idling runs UI updates posted to the main looper before the state label and selection
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(bundled.fileName, MagicLockerApplication.interProcessMediator.getInUseThemeFileName());
		assertEquals(app.getString(R.string.theme_in_use), stateOf(locker, 0));
		// The selection was used once: the next resume sends nothing.
		assertEquals(null, locker.selectedTheme);
		// Both sides' receivers take the event only from senders with the app's signature permission.
		String permission = "mobi.zalvabex.magiclocker.permission.INTERPROCESS_EVENT";
		// The permission the receivers are filtered by must be declared with signature protection.
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
				app.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);
		// Only InterProcessEventApplyingTheme receivers registered with exactly that broadcast
		// permission are counted, and there must be two of them.
		assertEquals(2, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver
				instanceof InterProcessEventApplyingTheme && permission.equals(r.broadcastPermission)).count());
	}

	@Test
	public void aResumeWhileAnotherThemeLoadsStillTakesThatLoadsStatusCode() throws Exception {
		ActivityController<LocalLocker> controller = openTab();
		LocalLocker locker = controller.get();
		// the main process is loading another theme
		Field loadState = ThemeManager.class.getDeclaredField("loadState");
		loadState.setAccessible(true);
		loadState.setInt(app.getThemeManager(), ThemeManager.LOAD_STATE_LOADING);
		tapAndConfirm(controller, 0);
		// The selection is cleared even though another load was running.
		assertEquals(null, locker.selectedTheme);

		// that load fails
		loadState.setInt(app.getThemeManager(), ThemeManager.LOAD_STATE_NONE);
		// A new holder's event sends ERROR_UNKNOWN as the main process would, and the tab must
		// show that load's failure as a toast.
		new ApplyingThemeHolder(app, true).applyingTheme.sendErrorCode(InterProcessEventApplyingTheme.ERROR_UNKNOWN);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.msg_theme_load_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDestroyedTabShowsNoLoadingDialogForALaterApply() throws Exception {
		ActivityController<LocalLocker> controller = openTab();
		// The file name is read before destroy, while the tab still lists its entries.
		String fileName = ((ThemeRecord) controller.get().themeAdapter.getItem(0)).fileName;
		controller.pause().stop().destroy();
		LocalLocker.applyTheme(fileName, "Classic", false);
		// The static applyTheme must leave a destroyed tab's loadingDialog null.
		assertEquals(null, controller.get().loadingDialog);
	}

	@Test
	public void aFailedApplyOffersToUninstallTheTheme() throws Exception {
		// Version code 1 is passed so the only failure comes from the layout.
		handOverThemePackage(1, "broken.ml");
		ActivityController<LocalLocker> controller = openTab();
		LocalLocker locker = controller.get();
		ThemeRecord broken = (ThemeRecord) locker.themeAdapter.getItem(0);
		assertEquals(THEME_PKG, broken.packageName);
		// Opening the tab consumed the handed-over paths, leaving themePath null.
		assertEquals(null, Setting.themePath);

		tapAndConfirm(controller, 0);
		// The waited-for dialog is the one whose message is the load-failed string.
		waitFor("the uninstall offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& app.getString(R.string.msg_theme_load_failed).equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// Confirming the offer asks the system to delete THEME_PKG through ACTION_DELETE with a
		// package: URI.
		assertEquals("package:" + THEME_PKG, delete.getDataString());
	}

	@Test
	public void uninstallFromTheContextMenuAsksTheSystemToDeleteThePackage() throws Exception {
		// Two theme files of one package give two grid entries.
		handOverThemePackage(1, "one.ml", "two.ml");
		LocalLocker locker = openTab().get();
		GridView grid = (GridView) locker.findViewById(R.id.gridview);
		assertEquals(2, locker.themeAdapter.getCount());

		grid.showContextMenuForChild(grid.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.apply_theme), menu.getListView().getAdapter().getItem(0).toString());
		// Item 1, after Apply, is the uninstall item.
		shadowOf(menu).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// With two theme files in the package, the confirm dialog shows the
		// prompt_unistall_multi_themes message.
		assertEquals(app.getString(R.string.prompt_unistall_multi_themes),
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + THEME_PKG, delete.getDataString());
	}

	@Test
	public void aThemeForANewerAppOffersTheAppUpdateInsteadOfApplying() throws Exception {
		// One above the app's versionCode, so the theme claims to need a newer app.
		handOverThemePackage(MagicLockerApplication.versionCode + 1, "newer.ml");
		LocalLocker locker = openTab().get();

		((GridView) locker.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		// No confirmer is started; the tap answers with the low-version dialog instead.
		assertEquals(null, shadowOf(locker).getNextStartedActivityForResult());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_magiclocker_low_version), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Its positive button opens the app's own market details page.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
	}
}
