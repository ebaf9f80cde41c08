/*
 * Dialog button handler that closes the dialog and then opens this app's store details page with a
 * VIEW intent on a market URI.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import mobi.zalvabex.magiclocker.R;

final class MarketLinkListener implements DialogInterface.OnClickListener {
    final LocalLocker locker;

    MarketLinkListener(LocalLocker owner) {
        locker = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse
                ("market://details?id=mobi.zalvabex.magiclocker"));

        // A device with no app registered for the market scheme throws ActivityNotFoundException;
        // it is caught and shown as a long toast rather than crashing.
        try {
            locker.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(locker, R.string.error_market_app_not_available,
                    Toast.LENGTH_LONG).show();
        }

    }
}
