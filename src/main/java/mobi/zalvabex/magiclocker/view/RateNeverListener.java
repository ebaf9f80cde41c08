/*
 * Click handler for the rate dialog's never choice: it stores -1 under rateOptionPref, distinct
 * from 0 for market and 1 for later, then dismisses the dialog.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.Dialog;
import android.view.View;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

final class RateNeverListener implements View.OnClickListener {
    final LocalLocker locker;
    private final Dialog dialog;

    RateNeverListener(LocalLocker owner, Dialog rateDialog) {
        locker = owner;
        dialog = rateDialog;
    }

    public final void onClick(View view) {
        MagicLockerApplication.getInstance().preferences.putInt("rateOptionPref",
                -1);
        dialog.dismiss();
    }
}
