/*
 * Starts the platform's security settings screen from the ChooseLockGeneric activity it was built
 * with. The button index is ignored, and no dismiss call is made here.
 */
package mobi.zalvabex.magiclocker.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Do it now" of the system-lock warning: opens the system security settings, where the
 * phone's own screen lock is turned off.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ChooseLockGeneric activity;

	ConfirmClickListener(ChooseLockGeneric activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
	}
}
