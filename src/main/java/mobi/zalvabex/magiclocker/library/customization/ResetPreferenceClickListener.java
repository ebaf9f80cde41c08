/*
 * Shows a reset confirmation dialog when the reset preference is clicked. OK is wired to
 * ResetConfirmListener and Cancel to ResetCancelListener, and both receive this listener so they
 * can reach the activity.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.app.AlertDialog;
import android.preference.Preference;

import mobi.zalvabex.magiclocker.resources.R;

final class ResetPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final ThemeCustomizationMoreActivity activity;

    ResetPreferenceClickListener(ThemeCustomizationMoreActivity activity) {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference) {
        // Only the key reset_pref_key opens the dialog; a preference with a null key would throw
        // here.
        if (preference.getKey().equals("reset_pref_key")) {
            AlertDialog dlg = new AlertDialog.Builder(activity)
                    .setTitle(R.string.confirm_dialog_title)
                    .setIcon(R.drawable.dialog_alert_icon)
                    .setMessage(R.string.reset_customization_message)
                    .setPositiveButton(android.R.string.ok, new ResetConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new ResetCancelListener(this))
                    .setCancelable(true)
                    .create();
            // Showing a dialog on a finishing activity can fail, so the dialog is shown only while
            // the activity is still alive.
            if (!activity.isFinishing()) {
                dlg.show();
            }
        }
        // The click counts as handled for every preference, including those without the reset key.
        return true;
    }
}
