/*
 * Dialog button handler that calls sendFeedbackEmail on the owning Global screen, whichever button
 * index arrives in which.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class GlobalActionListener implements DialogInterface.OnClickListener {
    final Global global;

    GlobalActionListener(Global owner) {
        global = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        global.sendFeedbackEmail();
    }
}
