/*
 * Routes three broadcast actions to the lock screen activity by exact string match; any other
 * action is ignored. The trigger and control extras are read as strings and passed on as they are,
 * null when the extra is absent.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

/**
 * The lock screen's receiver: a theme trigger runs its action through performAction, a control's
 * action runs in place and the lock stays, and restart.self starts the locker anew.
 */
final class MagicLockerActionReceiver extends BroadcastReceiver {
	final MagicLockerActivity activity;

	MagicLockerActionReceiver(MagicLockerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("mobi.zalvabex.magiclocker.trigger".equals(action)) {
			activity.performAction(intent.getStringExtra("mobi.zalvabex.magiclocker.trigger.extras_action"));
		} else if ("mobi.zalvabex.magiclocker.control_action".equals(action)) {
			activity.openTarget(intent.getStringExtra("mobi.zalvabex.magiclocker.control_action.name"), false);
		} else if ("mobi.zalvabex.magiclocker.restart.self".equals(action)) {
			// The running lock screen finishes before the new one is started, with it as the
			// context.
			activity.finish();
			MagicLockerApplication.startLockerActivity(activity);
		}
	}
}
