/*
 * Click handler for the rate dialog's market choice: it stores rateOptionPref as 0, opens the
 * app's store page and dismisses the dialog on both paths.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;

final class RateMarketListener implements View.OnClickListener {
    final LocalLocker locker;
    private final Dialog dialog;

    RateMarketListener(LocalLocker owner, Dialog rateDialog) {
        locker = owner;
        dialog = rateDialog;
    }

    public final void onClick(View view) {
        // The value 0 is written before the launch; RateLaterListener writes 1 and
        // RateNeverListener -1 to the same key.
        MagicLockerApplication.getInstance().preferences.putInt("rateOptionPref",
                0);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse
                ("market://details?id=mobi.zalvabex.magiclocker"));

        try {
            locker.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a store app the error is toasted and the preference falls back to 1, the
            // value the later choice stores.
            Toast.makeText(locker, R.string.error_market_app_not_available
                    , Toast.LENGTH_LONG).show();
            MagicLockerApplication.getInstance().preferences.putInt
                    ("rateOptionPref", 1);
        }

        dialog.dismiss();
    }
}
