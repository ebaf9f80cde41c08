/*
 * Handles the Cancel button of the reset confirmation dialog by only dismissing it; no broadcast
 * is sent and the activity stays open.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.content.DialogInterface;

final class ResetCancelListener implements DialogInterface.OnClickListener {
            
    final ResetPreferenceClickListener resetPreference;
            
    ResetCancelListener(ResetPreferenceClickListener resetPreference) {
        this.resetPreference = resetPreference;
    }
            
    public final void onClick(DialogInterface dlg, int what) {
        dlg.dismiss();
    }
}
