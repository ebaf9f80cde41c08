/*
 * Turns a changed preference value into an update of the customization content provider. The
 * preference's class picks a type tag and decides how newValue is cast. The key, tag and value are
 * then written to the "more" setting URI, limited by the activity's selection string.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.content.ContentValues;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import mobi.zalvabex.magiclocker.library.customization.widgets.ColorListPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.ColorPickerPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.FontPickerDialogPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.NumberPickerDialogPreference;

final class MorePreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final ThemeCustomizationMoreActivity activity;

    MorePreferenceChangeListener(ThemeCustomizationMoreActivity activity) {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ContentValues values = new ContentValues();

        values.put("name", preference.getKey());
        // Each branch casts newValue to the type that kind of preference reports, so a value of
        // any other type throws ClassCastException.
        if (preference instanceof CheckBoxPreference) {
            values.put("type", "boolean");
            values.put("current_value", (Boolean) newValue);
        } else if (preference instanceof EditTextPreference) {
            values.put("type", "text");
            values.put("current_value", (String) newValue);
        } else if (preference instanceof NumberPickerDialogPreference) {
            values.put("type", "integer");
            values.put("current_value", (Integer) newValue);
        } else if (preference instanceof ListPreference) {
            values.put("type", "list");
            values.put("current_value", (String) newValue);
        } else if ((preference instanceof ColorPickerPreference)
                || (preference instanceof ColorListPreference)) {
            // Both color widgets share the "color" tag and store an Integer value.
            values.put("type", "color");
            values.put("current_value", (Integer) newValue);
        } else if (preference instanceof FontPickerDialogPreference) {
            values.put("type", "font");
            values.put("current_value", (String) newValue);
        } else {
            // Any preference kind not listed here is rejected, so a new widget type needs its own
            // branch.
            throw new IllegalArgumentException();
        }

        Uri uri = ThemeCustomizationMoreActivity.buildSettingUri("more");
        activity.contentResolver.update(uri, values, activity.selection, null);

        // Returning true also lets the preference keep newValue itself, besides the provider
        // update above.
        return true;
    }
}
