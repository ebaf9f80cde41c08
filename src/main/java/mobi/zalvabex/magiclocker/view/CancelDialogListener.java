/*
 * Dialog button handler that closes the dialog it is attached to, whichever button was pressed.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final LocalLocker locker;

	CancelDialogListener(LocalLocker owner) {
		locker = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
