/*
 * Dialog button handler that dismisses the dialog and starts the system uninstall flow for the
 * package named in the given theme record, using a DELETE intent on a package: URI.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import mobi.zalvabex.magiclocker.dao.ThemeRecord;

final class UninstallAppListener implements DialogInterface.OnClickListener {
	final LocalLocker locker;
	private final ThemeRecord appInfo;

	UninstallAppListener(LocalLocker owner, ThemeRecord record) {
		locker = owner;
		appInfo = record;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Uri packageUri = Uri.parse("package:" + appInfo.packageName);
		Intent intent = new Intent("android.intent.action.DELETE", packageUri);
		locker.startActivity(intent);
	}
}
