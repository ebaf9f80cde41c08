/*
 * Closes the dialog it is called for and changes no lock setting; the button index it receives is
 * ignored.
 */
package mobi.zalvabex.magiclocker.security;

import android.content.DialogInterface;

/**
 * Cancel of the system-lock warning: closes the dialog and leaves the unlock method as it is.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	final ChooseLockGeneric activity;

	CancelClickListener(ChooseLockGeneric activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
