/*
 * Opens Setting, then builds Global by hand with Setting as its parent. It then drains every
 * activity and service start recorded during setup, so each later check sees only what a click
 * caused. Each test clicks preference rows through SettingsProcessSupport.clickPreference and
 * idles the main looper so that posted work and dialogs appear. It then reads the next started
 * intent or the latest AlertDialog. Setting.homeHelperGuideType is static and is reset to -1
 * before each test, so a guide chosen in an earlier test does not carry over.
 */
package mobi.zalvabex.magiclocker.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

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

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.security.ChooseLockGeneric;
import mobi.zalvabex.magiclocker.service.MagicLockerService;
import mobi.zalvabex.magiclocker.setupwizard.SetupWizard1;

/**
 * Global's entries and toggles, and the home-app guides they lead to, with Global hosted in Setting
 * as its general tab (the host does not start tab children) in the settings process.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsGlobalTest {
	private MagicLockerApplication app;
	/**
	 * Kept so that debugThemeToggleClosesTheSettings can check the host activity itself.
	 */
	private Setting setting;

	@Before
	public void startSettingsProcess() {
		app = SettingsProcessSupport.startSettingsProcess();
		// With the first run marked done, opening Setting does not start the setup wizard;
		// SettingsScreenTest shows that the wizard starts when the flag is unset.
		SettingsProcessSupport.putBoolean(app, "firstRunPref", false);
		Setting.homeHelperGuideType = -1;
	}

	/**
	 * A null argument gives a plain intent for Setting, and HomeHelper-style extras can be passed
	 * in through a custom intent.
	 */
	private Global openGlobal(Intent settingIntent) {
		setting = Robolectric.buildActivity(Setting.class,
				settingIntent == null ? new Intent(app, Setting.class) : settingIntent).setup().get();
		ActivityController<Global> controller = Robolectric.buildActivity(Global.class);
		shadowOf(controller.get()).setParent(setting);
		Global global = controller.setup().get();
		idle();
		// Each getNext call removes one recorded entry, so these empty loops run until both queues
		// are empty.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		while (shadowOf(app).getNextStartedService() != null) {
		}
		return global;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles before reading, so a start posted to the looper is already recorded. Returns null when
	 * the click started no activity.
	 */
	private Intent click(Global global, String key) {
		SettingsProcessSupport.clickPreference(global, key);
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Fails the test unless the most recent AlertDialog is still showing.
	 */
	private static AlertDialog latestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Requires a send intent addressed only to the app's feedback address, with a body that
	 * contains a "Model: " line.
	 */
	private void assertFeedbackMail(Intent mail) {
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { app.getString(R.string.lockscreen_mobi_email) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model: "));
	}

	@Test
	public void plainEntriesStartTheirScreens() {
		Global global = openGlobal(null);

		Intent share = click(global, "prefShare");
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getText(R.string.sharing_text_body).toString(), shared.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(SetupWizard1.class.getName(), click(global, "prefGuide").getComponent().getClassName());

		// This entry starts with startActivityForResult, which is read from Global's own shadow
		// together with its request code.
		SettingsProcessSupport.clickPreference(global, "prefSecurity");
		ShadowActivity.IntentForResult security = shadowOf(global).getNextStartedActivityForResult();
		assertEquals(ChooseLockGeneric.class.getName(), security.intent.getComponent().getClassName());
		assertEquals(1, security.requestCode);

		assertFeedbackMail(click(global, "prefFeedback"));

		click(global, "prefFAQ");
		assertEquals(app.getString(R.string.faq), shadowOf(latestDialog()).getTitle().toString());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		click(global, "prefAbout");
		AlertDialog about = latestDialog();
		assertTrue(shadowOf(about).getTitle().toString().startsWith(app.getString(R.string.app_name) + " V"));
		// The About dialog's negative button leads to the same feedback mail as the Feedback
		// entry.
		about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFeedbackMail(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void lockToggleStopsAndStartsTheService() {
		Global global = openGlobal(null);

		// The preference is on at this point, so the first click turns it off and stops the
		// service. Reading with a default of true proves that false was written.
		SettingsProcessSupport.clickPreference(global, "enableMagicLockPref");
		assertEquals(MagicLockerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(app.preferences.getBoolean("enableMagicLockPref", true));

		SettingsProcessSupport.clickPreference(global, "enableMagicLockPref");
		assertEquals(MagicLockerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(app.preferences.getBoolean("enableMagicLockPref", false));
	}

	@Test
	public void homeHelperToggleEnablesHomeHelperAndGuidesWhenNoHomeIsPreferred() {
		Global global = openGlobal(null);
		ComponentName helper = new ComponentName(app, HomeHelper.class);

		// On: HomeHelper is enabled, and the home check finds no preferred home: guide 1.
		click(global, "enableHomeHelperPref");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(helper));
		assertTrue(global.findPreference("prefHomeHelper").isEnabled());
		AlertDialog guide1 = latestDialog();
		assertEquals(app.getString(R.string.home_helper_guide1_title), shadowOf(guide1).getTitle().toString());
		// Cancelling it warns.
		guide1.cancel();
		idle();
		assertEquals(app.getString(R.string.attention_home_helper1), shadowOf(latestDialog()).getMessage().toString());
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Next opens the system's home chooser.
		app.sendBroadcast(new Intent(Setting.checkDefaultHomeAppAction));
		// This broadcast runs the home check again. The positive button of the dialog it shows is
		// what starts the MAIN/HOME intent.
		idle();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		// Off: HomeHelper is disabled again.
		click(global, "enableHomeHelperPref");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				app.getPackageManager().getComponentEnabledSetting(helper));
		assertFalse(global.findPreference("prefHomeHelper").isEnabled());
	}

	@Test
	public void guideTwoFromHomeHelperLeadsToTheChooserOfHomeApps() {
		// Two home apps give the chooser two rows to count.
		SettingsProcessSupport.addHomeApps(app);
		// HomeHelper opens the settings this way when the user left it as the home app.
		Intent fromHomeHelper = new Intent(app, Setting.class).putExtra("HOMEHELPER_GUIDE", 2);
		// The HOMEHELPER_GUIDE extra of 2 makes Setting show guide 2 when it opens.
		openGlobal(fromHomeHelper);

		AlertDialog guide2 = latestDialog();
		assertEquals(app.getString(R.string.home_helper_guide2_title), shadowOf(guide2).getTitle().toString());
		guide2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The chooser's list holds exactly the two home apps added above.
		assertEquals(2, latestDialog().getListView().getAdapter().getCount());
	}

	@Test
	public void debugThemeToggleClosesTheSettings() {
		Global global = openGlobal(null);

		click(global, "debugThemePrefKey");

		// Toggling the debug theme finishes the host Setting, not just Global.
		assertTrue(setting.isFinishing());
	}
}
