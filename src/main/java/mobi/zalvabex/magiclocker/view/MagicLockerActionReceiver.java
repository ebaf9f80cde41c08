package mobi.zalvabex.magiclocker.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

/**
 * The lock screen's receiver: a theme trigger or event runs its action through performAction,
 * and restart.self starts the locker anew.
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
			activity.performAction(intent.getStringExtra("mobi.zalvabex.magiclocker.control_action.name"));
		} else if ("mobi.zalvabex.magiclocker.restart.self".equals(action)) {
			activity.finish();
			MagicLockerApplication.startLockerActivity(activity);
		}
	}
}
