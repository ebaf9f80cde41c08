/*
 * Shows the app's settings screen and reacts when they change. The preferences are inflated into a
 * shared-preferences file with a fixed name, in multi-process mode. The activity registers itself
 * as both the change listener and the click listener for a set of keys. Toggle changes start or
 * stop the locker service, enable or disable the HomeHelper component, or push values into
 * MagicLockerApplication.interProcessMediator. Clicks open the share chooser, the About and FAQ
 * dialogs, the setup wizard, the security screen or a feedback email. The static appVersion is
 * filled in by onCreate and read by the About title and the feedback subject.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.security.ChooseLockGeneric;
import mobi.zalvabex.magiclocker.service.MagicLockerService;
import mobi.zalvabex.magiclocker.setupwizard.SetupWizard1;
import mobi.zalvabex.magiclocker.theme.ThemeManager;

public class Global extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Because this is static, it keeps the last value onCreate set. It stays empty until then, and
	 * also if the package lookup fails.
	 */
	static String appVersion = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The name and mode must be set before addPreferencesFromResource, so that the inflated
		// preferences read and write this file. MODE_MULTI_PROCESS makes the values reload when
		// another process has written them.
		PreferenceManager pm = getPreferenceManager();
		pm.setSharedPreferencesName("mobi.zalvabex.magiclocker_preferences");
		pm.setSharedPreferencesMode(MODE_MULTI_PROCESS);
		addPreferencesFromResource(R.xml.settings);
        getListView().setCacheColorHint(Color.TRANSPARENT);
		// Every key looked up here must exist in R.xml.settings. findPreference returns null for
		// an absent key, and the call on it would throw.
		findPreference("enableMagicLockPref").setOnPreferenceChangeListener(this);
		findPreference("enableHideStatusBarPref").setOnPreferenceChangeListener(this);
		findPreference("enableVolumeRockerWakeUPPref").setOnPreferenceChangeListener(this);
		findPreference("enableHomeHelperPref").setOnPreferenceChangeListener(this);
		findPreference("prefHomeHelper").setOnPreferenceClickListener(this);
		findPreference("prefFeedback").setOnPreferenceClickListener(this);
		findPreference("prefSecurity").setOnPreferenceClickListener(this);
		findPreference("prefShare").setOnPreferenceClickListener(this);
		findPreference("prefAbout").setOnPreferenceClickListener(this);
		findPreference("prefGuide").setOnPreferenceClickListener(this);
		findPreference("prefFAQ").setOnPreferenceClickListener(this);
		findPreference("debugThemePrefKey").setOnPreferenceChangeListener(this);
		
		// The initial enabled states match the stored values the same way onPreferenceChange
		// updates them later. Hiding the status bar disables the pull-notification entry, and an
		// enabled home helper enables its chooser entry.
		if (MagicLockerApplication.getInstance().preferences.getBoolean("enableHideStatusBarPref", false)) {
			findPreference("enablePullNotificationPref").setEnabled(false);
		} else {
			findPreference("enablePullNotificationPref").setEnabled(true);
		}
		if (MagicLockerApplication.getInstance().preferences.getBoolean("enableHomeHelperPref", false)) {
			findPreference("prefHomeHelper").setEnabled(true);
		} else {
			findPreference("prefHomeHelper").setEnabled(false);
		}
		// If the lookup throws, pi stays null and appVersion keeps whatever value it had before.
		// For example, a versionName of "2.1" becomes "V2.1".
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo("mobi.zalvabex.magiclocker", PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {

		}
		if (pi != null) {
			appVersion = "V" + pi.versionName;
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// Each handled key returns true to consume the click. Any other key falls through to
		// false, so the default preference handling runs.
		if (preference.getKey().equals("prefShare")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.sharing_text_subject));
			intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.sharing_text_body));
			startActivity(Intent.createChooser(intent, getText(R.string.share_using)));
			return true;
		} else if (preference.getKey().equals("prefAbout")) {

			// Both dialogs are built on getParent(), so this screen is expected to run embedded in
			// a parent activity. The negative button is labelled for feedback and goes to
			// GlobalActionListener.
			new AlertDialog.Builder(getParent())
			.setTitle(
					getResources().getString(R.string.app_name) + " " + appVersion).setIcon(R.drawable.icon)
					.setMessage(R.string.about).setPositiveButton(R.string.close, new GlobalDialogCloseListener(this))
					.setNegativeButton(R.string.feedback, new GlobalActionListener(this)).setCancelable(true).create()
					.show();
			return true;
		} else if (preference.getKey().equals("prefGuide")) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(this, SetupWizard1.class);
			
			startActivity(intent);
			Log.i("THEME", "leave enableIcon");
			return true;
		} else if (preference.getKey().equals("prefHomeHelper")) {
			// The home app chooser is not shown here. This only broadcasts the action for whatever
			// receiver handles it.
			Intent intent = new Intent(Setting.popupHomeAppChooserAction);
			sendBroadcast(intent);
			return true;
		} else if (preference.getKey().equals("prefFAQ")) {
			View faqView = View.inflate(this, R.layout.faq_page, null);
			AlertDialog alert = new AlertDialog.Builder(getParent()).setTitle(
					getResources().getString(R.string.faq))
					.setIcon(R.drawable.icon).setView(faqView).setPositiveButton(R.string.close,
							new GlobalDismissListener(this)).create();
			// The dialog is not shown once the activity is finishing, because its window is being
			// torn down.
			if (!isFinishing())
				alert.show();
			return true;
		} else if (preference.getKey().equals("prefSecurity")) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(getPackageName(), ChooseLockGeneric.class.getName()));
			// Request code 1 matches finishActivity(1) in onDestroy, which closes this screen if
			// it is still open.
			startActivityForResult(intent, 1);
			return true;
		} else if (preference.getKey().equals("prefFeedback")) {
			sendFeedbackEmail();
			return true;
		}

		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// newValue is treated as a Boolean for every key that reaches this method.
		Log.i("onPreferenceChange", preference.getKey() + " value : " + (Boolean) newValue);
		if (preference.getKey().equals("enableMagicLockPref")) {
			// Enabling starts the service and then broadcasts a check of the default home app.
			// Disabling calls MagicLockerService.enableKeyguard before stopping the service.
			if ((Boolean) newValue) {
				Intent serviceStartIntent = new Intent(getBaseContext(), MagicLockerService.class);
				startService(serviceStartIntent);
				sendBroadcast(new Intent(Setting.checkDefaultHomeAppAction));
			} else {
				MagicLockerService.enableKeyguard();
				stopService(new Intent(getBaseContext(), MagicLockerService.class));
			}
		} else if (preference.getKey().equals("enableHideStatusBarPref")) {
			// The value goes through the inter-process mediator so that the other process sees it.
			// The pull-notification entry is enabled only while the status bar is shown.
			MagicLockerApplication.interProcessMediator.setStatusBarHide((Boolean) newValue);
			
			if ((Boolean) newValue) {
				findPreference("enablePullNotificationPref").setEnabled(false);
			} else {
				findPreference("enablePullNotificationPref").setEnabled(true);
			}
		} else if (preference.getKey().equals("enableHomeHelperPref")) {
			// Enabling or disabling the HomeHelper activity component decides whether it can be
			// picked as a home app. DONT_KILL_APP keeps the app's process running. Both branches
			// broadcast the default-home check afterwards.
			PackageManager pm = getPackageManager();
			ComponentName cn = new ComponentName(this, HomeHelper.class);
			if ((Boolean) newValue) {
				findPreference("prefHomeHelper").setEnabled(true);
				pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
				sendBroadcast(new Intent(Setting.checkDefaultHomeAppAction)); 
			} else {
				findPreference("prefHomeHelper").setEnabled(false);
				pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				sendBroadcast(new Intent(Setting.checkDefaultHomeAppAction));
			}
		}
		else if(preference.getKey().equals("enableVolumeRockerWakeUPPref")){
			// The value is kept both in a static on the application and in the mediator's
			// easy-mode setting.
			MagicLockerApplication.enableVolumeRockerWakeUp = (Boolean) newValue;
			MagicLockerApplication.interProcessMediator.setEasyMode((Boolean) newValue);
		} else if(preference.getKey().equals("debugThemePrefKey")){
			// The current theme is unloaded first, then finishSelfAction is broadcast.
			MagicLockerApplication.getInstance().getThemeManager().unloadTheme();
			sendBroadcast(new Intent(Setting.finishSelfAction));
		}
		// Returning true for every key lets the new value be saved.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity(1);
	}

	/**
	 * Builds a feedback mail addressed to the address in the string resource, with appVersion in
	 * the subject. The body is three blank lines, the feedback prompt, the theme title when one is
	 * loaded, build fields and the screen size.
	 */
	final void sendFeedbackEmail() {

		Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
		sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(
				R.string.lockscreen_mobi_email) });
		sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.feedback_subject) + " " + appVersion);
		sendEmail.setType("plain/text");
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n\n").append(getResources().getString(R.string.feedback_body)).append("\n");
		// The theme name is added only when a theme is loaded.
		boolean isThirdTheme = MagicLockerApplication.interProcessMediator.getThemeLoadState() == ThemeManager.LOAD_STATE_LOADED;
		if(isThirdTheme){
			sb.append("Current Theme: ").append(MagicLockerApplication.interProcessMediator.getInUseThemeTitle()).append("\n");
		}
		
		sb.append("Brand: ").append(android.os.Build.BRAND).append("\n").append("Device: ")
				.append(android.os.Build.DEVICE).append("\n").append("Hardware: ").append(android.os.Build.HARDWARE)
				.append("\n").append("Manufacturer: ").append(android.os.Build.MANUFACTURER).append("\n")
				.append("Model: ").append(android.os.Build.MODEL).append("\n").append("ID: ").append(android.os.Build.ID)
				.append("\n").append("Product: ").append(android.os.Build.PRODUCT).append("\n").append("\n")
				.append("Version: ").append(android.os.Build.VERSION.CODENAME).append(" ")
				.append(android.os.Build.VERSION.RELEASE).append(" ").append(android.os.Build.VERSION.SDK).append(" ")
				.append(android.os.Build.VERSION.SDK_INT);

		// dp is the number of pixels in one dip. On a 240 dpi screen it is 1.5, giving a line such
		// as "Screen Size: 480 * 800 * 1.5".
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		sb.append("\n").append("Screen Size: ").append(width).append(" * ").append(height).append(" * ").append(dp);
		
		sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());

		// If no app can handle the mail intent, the exception is swallowed and the user sees
		// nothing.
		try {
			startActivity(sendEmail);
		} catch (ActivityNotFoundException ifMail) {
			//do nothing
		}
	}

}
