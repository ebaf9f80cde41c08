/*
 * Handles the OK button of the reset confirmation dialog. It dismisses the dialog, broadcasts a
 * request to reset the current theme's customization, and then finishes the activity that opened
 * the dialog.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.content.DialogInterface;
import android.content.Intent;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
    
    final ResetPreferenceClickListener resetPreference;
    
    ResetConfirmListener(ResetPreferenceClickListener resetPreference) {
        this.resetPreference = resetPreference;
    }
    
    public final void onClick(DialogInterface dlg, int what) {
        dlg.dismiss();
    
        Intent broIntent = new Intent("mobi.zalvabex.magiclocker.broadcast.reset_current_themes_customization");
        resetPreference.activity.sendBroadcast(broIntent);
    
        resetPreference.activity.finish();
    }
}
