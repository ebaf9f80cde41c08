/*
 * Drives Setting and Global in the settings process and checks that their effects reach the
 * main-process side of the app. Covered are the first-launch wizard, preference toggles, home-app
 * picks, inter-process events, the default-home check and the ad slot. Each test begins with
 * startSettingsProcess, so the main process's mediator provider exists in the same JVM. That lets
 * values sent across it be read straight from MagicLockerApplication statics or from
 * getHomeActivityInfo. Activities are built directly with Robolectric, and the intent each one
 * starts is followed by hand to build the next screen.
 */
package mobi.zalvabex.magiclocker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.interprocess.InterProcessEventSetDefaultHomeAPP;
import mobi.zalvabex.magiclocker.interprocess.InterProcessEventUpdateStatusBarSize;
import mobi.zalvabex.magiclocker.interprocess.TrackMode;
import mobi.zalvabex.magiclocker.service.MagicLockerService;
import mobi.zalvabex.magiclocker.setupwizard.SetupWizard1;
import mobi.zalvabex.magiclocker.setupwizard.SetupWizard2;
import mobi.zalvabex.magiclocker.setupwizard.SetupWizard3;
import mobi.zalvabex.magiclocker.theme.ThemeLoader;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsScreenTest {

	/**
	 * Takes the activity's own next started intent and fails if there is none or if it targets
	 * another class. Returns the intent so the caller can build that activity from it.
	 */
	private static Intent next(android.app.Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started after " + activity, intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void launcherOpensOnTheWizardAndAfterItOnTheThemesTab() {
		MagicLockerApplication app = SettingsProcessSupport.startSettingsProcess();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Setting.class.getName(), launch.getComponent().getClassName());

		// The first-run flag has not been written yet, so this launch starts both the service and
		// the setup wizard.
		Setting first = Robolectric.buildActivity(Setting.class, launch).setup().get();
		assertEquals(MagicLockerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// No ad is ever served, so the failure callback hid the ad slot.
		assertEquals(View.GONE, first.findViewById(R.id.adViewPlaceHolder).getVisibility());

		Intent intent = next(first, SetupWizard1.class);
		SetupWizard1 page1 = Robolectric.buildActivity(SetupWizard1.class, intent).setup().get();
		// Each page's next button starts the following page. The third page finishes itself and
		// writes firstRunPref as false.
		page1.findViewById(R.id.nextButton).performClick();
		SetupWizard2 page2 = Robolectric.buildActivity(SetupWizard2.class, next(page1, SetupWizard2.class)).setup().get();
		page2.findViewById(R.id.nextButton).performClick();
		SetupWizard3 page3 = Robolectric.buildActivity(SetupWizard3.class, next(page2, SetupWizard3.class)).setup().get();
		page3.findViewById(R.id.nextButton).performClick();
		assertTrue(page3.isFinishing());
		assertFalse(app.preferences.getBoolean("firstRunPref", true));

		// The Setting opened by the wizard's intent shows the themes tab, tagged TABID_SLIDESHOW,
		// and selects its indicator only.
		Setting setting = Robolectric.buildActivity(Setting.class, next(page3, Setting.class)).setup().get();
		assertEquals("TABID_SLIDESHOW", setting.getTabHost().getCurrentTabTag());
		assertTrue(setting.findViewById(R.id.slide_show_indc).isSelected());
		assertFalse(setting.findViewById(R.id.general_setting_indc).isSelected());
		// No wizard this time: the default-home check is asked for instead.
		Intent started = shadowOf(setting).getNextStartedActivity();
		// The started intent may be null or may have no component, as with an implicit or
		// broadcast-driven start. Both cases count as "not the wizard".
		assertTrue(started == null || !SetupWizard1.class.getName().equals(
				started.getComponent() == null ? null : started.getComponent().getClassName()));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> Setting.checkDefaultHomeAppAction.equals(i.getAction())));
	}

	@Test
	public void generalToggleReachesTheMainProcess() {
		MagicLockerApplication app = SettingsProcessSupport.startSettingsProcess();
		// The flag is static, so it is reset first. That way a true value afterwards can only come
		// from this click.
		MagicLockerApplication.enableHideStatusBar = false;
		Global global = Robolectric.buildActivity(Global.class).setup().get();

		SettingsProcessSupport.clickPreference(global, "enableHideStatusBarPref");

		// The static on the main side turning true shows that the toggle crossed the mediator. The
		// pull-notification entry is disabled once hiding is on.
		assertTrue(MagicLockerApplication.enableHideStatusBar);
		assertTrue(app.preferences.getBoolean("enableHideStatusBarPref", false));
		assertFalse(global.findPreference("enablePullNotificationPref").isEnabled());
	}

	@Test
	public void homeAppPickIsRecordedInTheMainProcess() {
		MagicLockerApplication app = SettingsProcessSupport.startSettingsProcess();
		SettingsProcessSupport.putBoolean(app, "firstRunPref", false);
		SettingsProcessSupport.putBoolean(app, "enableHomeHelperPref", true);
		SettingsProcessSupport.addHomeApps(app);
		Robolectric.buildActivity(Setting.class).setup();
		Global global = Robolectric.buildActivity(Global.class).setup().get();

		SettingsProcessSupport.clickPreference(global, "prefHomeHelper");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		// Picks position 1, the second home app added, which is the one the assertions below
		// expect to be recorded.
		shadowOf(chooser).clickOnItem(1);

		ActivityInfo recorded = app.getHomeActivityInfo();
		assertEquals("com.example.homeb", recorded.packageName);
		assertEquals("com.example.homeb.Launcher", recorded.name);
		// Choosing from the chooser leaves no home-helper guide pending.
		assertEquals(-1, Setting.homeHelperGuideType);
	}

	@Test
	public void homeAppAndStatusBarEventsCarryTheirValuesToTheMainProcess() {
		MagicLockerApplication app = SettingsProcessSupport.startSettingsProcess();
		MagicLockerApplication.enableHideStatusBar = false;
		SettingsProcessSupport.addHomeApps(app);
		// the main process's side of each event, then the settings process's sends
		new InterProcessEventSetDefaultHomeAPP("defaultHomeApp", app, true, TrackMode.SECOND_TO_MAIN_TRACK);
		new InterProcessEventUpdateStatusBarSize("statusBarHide", app, true, TrackMode.SECOND_TO_MAIN_TRACK);
		new InterProcessEventSetDefaultHomeAPP("defaultHomeApp", app, false, TrackMode.SECOND_TO_MAIN_TRACK)
				.setDefaultHomeApp("com.example.homeb", "com.example.homeb.Launcher");
		new InterProcessEventUpdateStatusBarSize("statusBarHide", app, false, TrackMode.SECOND_TO_MAIN_TRACK)
				.setStatusBarHide(true);
		// Idling delivers the events so that their values are applied before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("com.example.homeb.Launcher", app.getHomeActivityInfo().name);
		assertTrue(MagicLockerApplication.enableHideStatusBar);
	}

	@Test
	public void homeCheckRecordsTheOtherDefaultHomeAndOpensItsDetails() {
		MagicLockerApplication app = SettingsProcessSupport.startSettingsProcess();
		SettingsProcessSupport.putBoolean(app, "firstRunPref", false);
		SettingsProcessSupport.putBoolean(app, "enableHomeHelperPref", true);
		ComponentName other = new ComponentName("com.example.homea", "com.example.homea.Launcher");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers a preferred home activity that is not the app's own, for the startup home
		// check to find.
		app.getPackageManager().addPreferredActivity(home, 0, null, other);

		// With the first run done and the home helper on, creating Setting runs the default-home
		// check.
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("com.example.homea.Launcher", app.getHomeActivityInfo().name);
		AlertDialog guide0 = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(guide0.isShowing());
		// The positive button opens the system's details screen for the other home app, with data
		// set to "package:" plus its package name.
		guide0.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent details = shadowOf(setting).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.example.homea", details.getDataString());
	}

	@Test
	public void anyPaidThemeRemovesTheAdSlot() throws Exception {
		MagicLockerApplication app = SettingsProcessSupport.startSettingsProcess();
		// SHOW_TYPE 1 opens Setting on the themes tab.
		Intent themesTab = new Intent(app, Setting.class).putExtra("SHOW_TYPE", 1);
		// Free: the themes tab shows the web banner in the slot.
		Setting free = Robolectric.buildActivity(Setting.class, themesTab).setup().get();
		assertEquals(View.VISIBLE, free.findViewById(R.id.adViewPlaceHolder).getVisibility());
		assertEquals(View.VISIBLE, free.findViewById(R.id.webbanner).getVisibility());

		// A theme of another package than the app's counts as paid.
		File file = new File(app.getFilesDir(), "paid.ml");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("metadata.xml"));
			zip.write("<?xml version=\"1.0\"?><metadata><title>Paid</title></metadata>".getBytes("UTF-8"));
		}
		// installThemes returns how many themes it installed; here that is exactly one, under a
		// package other than the app's.
		assertEquals(1, ThemeLoader.installThemes("mobi.zalvabex.magiclocker.theme.paid", file.getPath()));

		// A new Setting decides the ad slot again when it is created, so it sees the newly
		// installed theme.
		Setting paid = Robolectric.buildActivity(Setting.class, themesTab).setup().get();
		assertEquals(View.GONE, paid.findViewById(R.id.adViewPlaceHolder).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.webbanner).getVisibility());
	}
}
