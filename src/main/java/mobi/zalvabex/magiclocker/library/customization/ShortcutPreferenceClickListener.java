/*
 * On a shortcut preference click, this stores the key as the activity's selected key, shows a
 * loading dialog, and starts a ShortcutLoaderThread; ShortcutHandler dismisses the dialog later.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.preference.Preference;

import mobi.zalvabex.magiclocker.resources.R;

final class ShortcutPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final ThemeCustomizationShortcutsActivity activity;

    ShortcutPreferenceClickListener(ThemeCustomizationShortcutsActivity activity) {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference) {
        // This must be set before the thread starts, because the loader looks up the shortcut by
        // this key.
        activity.selectedKey = preference.getKey();
        activity.progressDialog.setTitle(R.string.loading_title);
        activity.progressDialog.setMessage(activity.getString(R.string.loading_message));
        activity.progressDialog.show();

        Thread loaderThread = new ShortcutLoaderThread(this);
        loaderThread.start();

        return true;
    }
}
