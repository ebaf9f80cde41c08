/*
 * Dialog button handler that relaunches the locker screen through the application helper and then
 * finishes the owning LocalLocker activity.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

final class ExitAppListener implements DialogInterface.OnClickListener {
	final LocalLocker locker;

	ExitAppListener(LocalLocker owner) {
		locker = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		MagicLockerApplication.startLockerActivity(locker);
		locker.finish();
	}
}
