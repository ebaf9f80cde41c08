/*
 * Click handler for a locker dialog button that dismisses that dialog and does nothing else.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class LockerDismissListener implements DialogInterface.OnClickListener {
    final LocalLocker locker;

    LockerDismissListener(LocalLocker owner) {
        locker = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
