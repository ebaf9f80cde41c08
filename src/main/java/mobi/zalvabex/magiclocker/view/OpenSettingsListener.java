/*
 * Dialog button handler that opens the Setting activity with the integer extra SHOW_TYPE set to 2,
 * and dismisses the dialog only after starting it.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
	final LocalLocker locker;

	OpenSettingsListener(LocalLocker owner) {
		locker = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClass(locker, Setting.class);
		intent.putExtra("SHOW_TYPE", 2);
		locker.startActivity(intent);
		dialog.dismiss();
	}
}
