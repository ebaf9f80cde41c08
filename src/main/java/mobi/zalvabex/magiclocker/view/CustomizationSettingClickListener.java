/*
 * Returning true tells the preference framework the click was handled, so it does not also launch
 * the preference's intent itself.
 */
package mobi.zalvabex.magiclocker.view;

import android.preference.Preference;

/**
 * Click on an image setting: remembers the preference, so that the result of request 3 updates its
 * intent, and starts the cropping screen that the preference's intent names.
 */
final class CustomizationSettingClickListener implements
		Preference.OnPreferenceClickListener {
	final CustomizationSetting setting;

	CustomizationSettingClickListener(CustomizationSetting setting) {
		this.setting = setting;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Set before the launch, since the result arrives later and only this field ties it back
		// to the preference.
		setting.currentImagePreference = preference;
		setting.startActivityForResult(preference.getIntent(), 3);
		return true;
	}
}
