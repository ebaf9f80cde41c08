/*
 * Dismisses the Global screen's dialog on any button click; the which argument plays no part.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class GlobalDismissListener implements DialogInterface.OnClickListener {
    final Global global;

    GlobalDismissListener(Global owner) {
        global = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
