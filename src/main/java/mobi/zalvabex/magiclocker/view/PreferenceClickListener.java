package mobi.zalvabex.magiclocker.view;

import android.preference.Preference;

import mobi.zalvabex.magiclocker.R;

/**
 * When user clicks a shortcut preference, the installed apps are loaded in
 * the background so that the user can pick one for that preference.
 * 
 */
final class PreferenceClickListener implements
		Preference.OnPreferenceClickListener {

	final CustomizationSetting setting;

	PreferenceClickListener(CustomizationSetting setting) {
		this.setting = setting;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// currentKey must be set before the loader starts, because the loader reads it to pick the
		// shortcut config.
		this.setting.currentKey = preference.getKey();
		this.setting.progressDialog
				.setTitle(R.string.loading_installed_app);
		this.setting.progressDialog.setMessage(this.setting
				.getString(R.string.loading));
		this.setting.progressDialog.show();
		// Loading runs off the UI thread. CustomizationHandler closes the progress dialog when it
		// finishes.
		new ShortcutLoaderThread(this).start();
		return true;
	}
}
