/*
 * Button handler for dialogs shown by the Global screen; any click simply dismisses the dialog
 * that received it.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class GlobalDialogCloseListener implements DialogInterface.OnClickListener {
    final Global global;

    GlobalDialogCloseListener(Global owner) {
        global = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
