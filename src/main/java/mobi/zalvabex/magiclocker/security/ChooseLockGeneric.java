/*
 * Builds a settings screen for choosing how the locker unlocks and for toggling the options of the
 * current method, gating every change behind confirmation of the existing credentials. onCreate
 * inflates the picker, then either asks PasswordConfirmer to confirm or restores a saved confirmed
 * flag, and warns when the phone's own lock is active. Clicks on a method go through
 * openUnlockSetup, which launches the pattern or password chooser or clears the lock. Results come
 * back in onActivityResult, and refreshPreferences rebuilds the option checkboxes from
 * LockSettings. Checkbox changes reach onPreferenceChange, which writes them back to LockSettings.
 */
package mobi.zalvabex.magiclocker.security;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import mobi.zalvabex.magiclocker.R;

/**
 * Lets the user pick the unlock method (none, pattern, PIN or password) and
 * change the options of the current one.
 */
public class ChooseLockGeneric extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private PasswordConfirmer passwordConfirmer;

	private ContentResolver mContentResolver;

	/**
	 * Must be true before openUnlockSetup runs, or it throws; it survives recreation through
	 * onSaveInstanceState.
	 */
	private boolean passwordConfirmed = false;

	/**
	 * Rebuilt from scratch by refreshPreferences on every refresh.
	 */
	private PreferenceCategory lockCategory = null;

	private PreferenceCategory pickerCategory = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContentResolver = this.getContentResolver();
		passwordConfirmer = new PasswordConfirmer(this);

		if (savedInstanceState != null) {
			// Restoring the flag means a recreated screen does not ask for confirmation again.
			passwordConfirmed = savedInstanceState
					.getBoolean(PASSWORD_CONFIRMED_KEY);
		}

		addPreferencesFromResource(R.xml.security_settings_picker);

		lockCategory = (PreferenceCategory) findPreference("security_lock_preferences");
		pickerCategory = (PreferenceCategory) findPreference("security_picker_category");

		if (!passwordConfirmed) {
			// A false return is taken to mean no confirmation screen is pending, so the options
			// are shown at once; otherwise they appear after onActivityResult receives the
			// confirmation result.
			if (!new PasswordConfirmer(this).confirm(CONFIRM_EXISTING_REQUEST)) {
				passwordConfirmed = true;
				refreshPreferences();
			}
		} else {
			refreshPreferences();
		}

		try {
			// If either secure setting is absent, the SettingNotFoundException skips the warning
			// entirely; getLong is read first, so a missing password type also skips the autolock
			// check.
			long phoneType = Settings.Secure.getLong(mContentResolver,
					"lockscreen.password_type");
			// True for PIN, password or external password, e.g. a stored type of 131072 matches
			// MODE_PIN.
			boolean patternTypeOn = phoneType == MODE_PASSWORD
					|| phoneType == MODE_PIN
					|| phoneType == MODE_EXTERNAL_PASSWORD;
			// A system pattern lock counts only when its autolock setting is also 1.
			boolean systemSetting = Settings.Secure.getInt(mContentResolver,
					"lock_pattern_autolock") == 1
					&& phoneType == MODE_PATTERN;

			if (patternTypeOn || systemSetting) {
				// Ask user to disable the phone lock in order to use our
				// module

				new AlertDialog.Builder(this)
						.setTitle(R.string.warning_system_security_enabled_title)
						.setMessage(
								R.string.warning_system_security_enabled_message)
						.setPositiveButton(
								R.string.warning_system_security_enabled_do_now,
								new ConfirmClickListener(this))
						.setNegativeButton(R.string.cancel,
								new CancelClickListener(this)).create().show();

			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both constants equal 100, so this closes any child this screen started with that request
		// code.
		finishActivity(CHOOSE_PATTERN_REQUEST);
		finishActivity(CHOOSE_PASSWORD_REQUEST);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		final String key = preference.getKey();

		boolean handled = false;
		if (UNLOCK_METHOD_NONE.equals(key)) {
			// Only the "none" choice refreshes here, because it changes the lock in place; the
			// other choices refresh when their chooser returns.
			openUnlockSetup(MODE_NONE);
			handled = true;
			refreshPreferences();
		} else if (UNLOCK_METHOD_PATTERN.equals(key)) {
			openUnlockSetup(MODE_PATTERN);
			handled = true;
		} else if (UNLOCK_METHOD_PIN.equals(key)) {
			openUnlockSetup(MODE_PIN);
			handled = true;
		} else if (UNLOCK_METHOD_PASSWORD.equals(key)) {
			openUnlockSetup(MODE_PASSWORD);
			handled = true;
		}

		// Returning false lets the framework handle clicks on preferences not listed here.
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The confirm, pattern and password request codes are all 100, so any RESULT_OK from a
		// child lands in this branch.
		if (requestCode == CONFIRM_EXISTING_REQUEST && resultCode == RESULT_OK) {
			passwordConfirmed = true;
			refreshPreferences();
		} else if (requestCode == CHOOSE_PATTERN_REQUEST
				&& resultCode == RESULT_OK) {
			// go back to security settings page
			refreshPreferences();
		} else if (resultCode == RESULT_ABORT) {
			finish();
		} else {
			// Any other outcome, including a cancelled confirmation, closes the screen as
			// cancelled.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PASSWORD_CONFIRMED_KEY, passwordConfirmed);
	}

	private void addCheckBox(PreferenceCategory prefCategory, String key,
			boolean value, String title, String summary) {
		CheckBoxPreference checkboxPref = new CheckBoxPreference(this);
		checkboxPref.setKey(key);
		checkboxPref.setTitle(title);
		if (summary != null)
			checkboxPref.setSummary(summary);
		checkboxPref.setChecked(value);

		checkboxPref.setOnPreferenceChangeListener(this);

		prefCategory.addPreference(checkboxPref);
	}

	private void refreshPreferences() {

		// Remove previous preferences
		lockCategory.removeAll();

		String title = getString(R.string.security_lock_current) + " ";

		// Each read or write of LockSettings in this class is preceded by a verify() call.
		passwordConfirmer.verify();
		// Pattern mode gets three options (home launch, visible pattern, tactile feedback); PIN
		// and password modes get two, and no lock gets none.
		if (LockSettings.isPattern()) {
			title += getString(R.string.unlock_set_unlock_pattern_title);

			passwordConfirmer.verify();
			addCheckBox(
					lockCategory,
					SECURITY_ONLY_HOME_LAUNCH_KEY,
					LockSettings
							.isOnlyHomeLaunch(),
					getString(R.string.security_only_home_launch_title),
					getString(R.string.security_only_home_launch_summary));

			passwordConfirmer.verify();
			addCheckBox(
					lockCategory,
					UNLOCK_PATTERN_VISIBLE_KEY,
					LockSettings
							.isVisiblePattern(), getString(R.string.lockpattern_settings_enable_visible_pattern_title), null);

			passwordConfirmer.verify();
			addCheckBox(
					lockCategory,
					UNLOCK_PATTERN_TACTILE_FEEDBACK_KEY,
					LockSettings
							.isTactileFeedback(),
					getString(R.string.lockpattern_settings_enable_tactile_feedback_title), null);
		} else {
			passwordConfirmer.verify();
			if (LockSettings.hasPasswordLock()) {
				passwordConfirmer.verify();
				int nPasswordType = LockSettings.getPasswordType();
				// Password and external password count as alphabetic, so the title reads
				// "password"; any other stored type, such as MODE_PIN, reads "PIN".
				boolean isAlphabeticKind = MODE_PASSWORD == nPasswordType
						|| MODE_EXTERNAL_PASSWORD == nPasswordType;

				if (isAlphabeticKind)
					title += getString(R.string.unlock_set_unlock_password_title);
				else
					title += getString(R.string.unlock_set_unlock_pin_title);

				passwordConfirmer.verify();
				addCheckBox(
						lockCategory,
						SECURITY_ONLY_HOME_LAUNCH_KEY,
						LockSettings
								.isOnlyHomeLaunch(),
						getString(R.string.security_only_home_launch_title),
						getString(R.string.security_only_home_launch_summary));

				// Combined with password, pattern has only tactile feedback
				// option
				passwordConfirmer.verify();
				addCheckBox(
						lockCategory,
						UNLOCK_PATTERN_TACTILE_FEEDBACK_KEY,
						LockSettings
								.isTactileFeedback(),
						getString(R.string.lockpattern_settings_enable_tactile_feedback_title), null);
			} else {
				title += getString(R.string.unlock_set_unlock_none_title);
			}
		}

		// The category title ends up as the "current" label plus the method name, e.g. the current
		// label followed by the pattern title.
		pickerCategory.setTitle(title);
	}

	// Launch screens that deal with lock patterns or passwords, or clear the
	// lock.
	private void openUnlockSetup(int value) {
		if (passwordConfirmed) {
			// Any value from MODE_PIN (131072) upward opens the password chooser, so both PIN and
			// MODE_PASSWORD (262144) go there with the mode passed as the password type extra.
			if (value >= MODE_PIN) {
				Intent intent = new Intent().setClass(this,
						ChooseLockPassword.class);
				intent.putExtra(
						"mobi.zalvabex.magiclocker.password_type", value);
				intent.putExtra("confirm_credentials",
						false);
				startActivityForResult(intent, CHOOSE_PASSWORD_REQUEST);
			} else if (value == MODE_PATTERN) {
				Intent intent = new Intent();
				intent.setClass(this, ChooseLockPattern.class);
				intent.putExtra("key_lock_method", "pattern");
				intent.putExtra("confirm_credentials", false);

				startActivityForResult(intent, CHOOSE_PATTERN_REQUEST);
			} else if (value == MODE_NONE) {
				passwordConfirmer.verify();
				// Clearing the lock sets RESULT_OK but leaves the screen open so the refreshed
				// options can be seen.
				LockSettings.clearLock();
				setResult(RESULT_OK);
			}
		} else
			throw new IllegalStateException(
					"Tried to update password without confirming first");
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean handled = false;
		// Returning true lets the checkbox keep its new state; keys not matched here return false,
		// so the change is rejected.
		if (UNLOCK_PATTERN_TACTILE_FEEDBACK_KEY.equals(preference.getKey())) {
			passwordConfirmer.verify();
			LockSettings.setTactileFeedback((Boolean) newValue);
			handled = true;
		} else if (UNLOCK_PATTERN_VISIBLE_KEY.equals(preference.getKey())) {
			passwordConfirmer.verify();
			LockSettings.setVisiblePattern((Boolean) newValue);
			handled = true;
		} else if (SECURITY_ONLY_HOME_LAUNCH_KEY.equalsIgnoreCase(preference
				.getKey())) {
			passwordConfirmer.verify();
			LockSettings.setOnlyHomeLaunch((Boolean) newValue);
			handled = true;
		}

		return handled;
	}

	private static final String UNLOCK_METHOD_NONE = "unlock_set_none";

	private static final String UNLOCK_METHOD_PATTERN = "unlock_set_pattern";

	private static final String UNLOCK_METHOD_PIN = "unlock_set_pin";

	private static final String UNLOCK_METHOD_PASSWORD = "unlock_set_password";

	private static final String PASSWORD_CONFIRMED_KEY = "password_confirmed";

	/** The request code for the 'password_confirmed' screen */
	private static final int CONFIRM_EXISTING_REQUEST = 100;

	/** The request code for the 'choose pattern' screen */
	private static final int CHOOSE_PATTERN_REQUEST = 100;

	/** The request code for the 'choose password' screen */
	private static final int CHOOSE_PASSWORD_REQUEST = 100;

	/** Lock types, as also stored in "lockscreen.password_type" */
	private static final int MODE_NONE = 0;

	private static final int MODE_PATTERN = 65536;

	private static final int MODE_PIN = 131072;

	private static final int MODE_PASSWORD = 262144;

	private static final int MODE_EXTERNAL_PASSWORD = 327680;

	private static final String UNLOCK_PATTERN_TACTILE_FEEDBACK_KEY = "unlock_set_tactile_feedback";

	private static final String UNLOCK_PATTERN_VISIBLE_KEY = "unlock_set_visible_pattern";

	private static final String SECURITY_ONLY_HOME_LAUNCH_KEY = "unlock_set_security_only_home_launch";

	/**
	 * The first user-defined result code, which a child screen returns to make this screen close
	 * without setting a result.
	 */
	protected static final int RESULT_ABORT = RESULT_FIRST_USER;

}
