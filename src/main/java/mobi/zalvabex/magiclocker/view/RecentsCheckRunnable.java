/*
 * Checks only the top running task and compares its top activity's class name with the system
 * recents screen; an empty or null task list, or no top activity, leaves the lock screen as it is.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Posted by the lock screen after it loses focus: if the system recents screen came up over it,
 * it goes home, where HomeHelper returns to the locker.
 */
final class RecentsCheckRunnable implements Runnable {
	final MagicLockerActivity activity;

	RecentsCheckRunnable(MagicLockerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// One task is enough, as only the front one matters.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return;
		}
		ComponentName top = tasks.get(0).topActivity;
		if (top != null && "com.android.systemui.recent.RecentsActivity".equals(top.getClassName())) {
			activity.goHome();
		}
	}
}
