/*
 * Writes every changed preference value into ThemeSettingsManager under the preference's key, and
 * returns true so the Preference accepts and keeps the new value.
 */
package mobi.zalvabex.magiclocker.view;

import android.preference.Preference;

import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;

/**
 * Handles UI preference change when user customizes the settings
 * 
 */
final class PreferenceChangeListener implements
		Preference.OnPreferenceChangeListener {

	final CustomizationSetting setting;

	PreferenceChangeListener(CustomizationSetting setting) {
		this.setting = setting;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object object) {
		ThemeSettingsManager.setSetting(preference.getKey(), object);

		return true;
	}
}
