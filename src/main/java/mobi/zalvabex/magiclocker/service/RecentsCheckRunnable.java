package mobi.zalvabex.magiclocker.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Posted by the receiver after a recents press. If the system recents screen is on top, it goes
 * home and re-arms the receiver.
 */
final class RecentsCheckRunnable implements Runnable {
	final MagicLockerReceiver receiver;

	RecentsCheckRunnable(MagicLockerReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		ActivityManager am = (ActivityManager) this.receiver.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
		// When recents is not on top, recentsCheckArmed stays 0. Later recents presses are then ignored
		// until a screen-on or home-key broadcast sets it back.
		if ((topActivity == null)
				|| (!topActivity.getClassName().equals(
						"com.android.systemui.recent.RecentsActivity")))
			return;
		// leave the recent apps screen by going home
		Intent homeIntent = new Intent("android.intent.action.MAIN");
		homeIntent.addCategory("android.intent.category.HOME");
		homeIntent.addCategory("android.intent.category.DEFAULT");
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.receiver.context.startActivity(homeIntent);

		this.receiver.recentsCheckArmed = 1;
	}
}
