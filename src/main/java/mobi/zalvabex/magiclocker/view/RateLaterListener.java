/*
 * Click handler for the rate dialog's later choice: it stores rateOptionPref as 1, resets
 * usageCountForTriggerRatePref to 0 and closes the dialog.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.Dialog;
import android.view.View;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

final class RateLaterListener implements View.OnClickListener {
    final LocalLocker locker;
    private final Dialog dialog;

    RateLaterListener(LocalLocker owner, Dialog rateDialog) {
        locker = owner;
        dialog = rateDialog;
    }

    public final void onClick(View view) {

        MagicLockerApplication.getInstance().preferences.putInt("rateOptionPref",
                1);
        // Setting the usage count back to zero restarts the tally that the rate trigger counts.
        MagicLockerApplication.getInstance().preferences.putInt
                ("usageCountForTriggerRatePref", 0);
        dialog.dismiss();
    }
}
