/*
 * Records the clicked preference in the activity's imagePreference field, then starts that
 * preference's own intent for a result with request code 100.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.content.Intent;
import android.preference.Preference;

final class MorePreferenceClickListener implements Preference.OnPreferenceClickListener {
    final ThemeCustomizationMoreActivity activity;

    MorePreferenceClickListener(ThemeCustomizationMoreActivity activity) {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference) {
        activity.imagePreference = preference;

        Intent intent = preference.getIntent();
        activity.startActivityForResult(intent, 100);

        return true;
    }
}
