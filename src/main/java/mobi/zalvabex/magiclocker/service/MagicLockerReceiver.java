/*
 * Reacts to screen, boot and system-dialog broadcasts to keep the locker in front. Screen-off
 * launches the locker activity and disables the system keyguard when no call is active and the
 * locker is not already on top; boot starts the service if the preference allows. A recents-apps
 * close event, while a system dialog is pending and the check is armed, posts a
 * RecentsCheckRunnable that sends the user home from recents. The context field is set on every
 * broadcast and read by that runnable.
 */
package mobi.zalvabex.magiclocker.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.view.MagicLockerActivity;

public class MagicLockerReceiver extends BroadcastReceiver {
	private static String TAG = "MagicLockReceiver";
	public Context context;

	/**
	 * 1 lets a recents event post a check; 0 blocks further posts until screen-on, the home key or
	 * a completed check sets it back to 1.
	 */
	int recentsCheckArmed = 1;
	private RecentsCheckRunnable recentsCheckRunnable;

	private Handler handler;

	public MagicLockerReceiver() {
		handler = new Handler();
		recentsCheckRunnable = new RecentsCheckRunnable(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "in MainProc : "
				+ MagicLockerApplication.getInstance().isMainProcess);
		this.context = context;

		// Any failure, including a null action, is logged and the rest of the broadcast is
		// dropped.
		try {
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {

				MagicLockerApplication.screenOn = true;
				recentsCheckArmed = 1;
				
			} else if (intent.getAction().equalsIgnoreCase(
					Intent.ACTION_SCREEN_OFF)) {
				MagicLockerApplication.screenOn = false;

				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);

				// getRunningTasks(1) returns the front task; its top activity is compared by class
				// name.
				ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;

				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				// A null TelephonyManager counts as idle; while ringing or in a call the locker is
				// not shown.
				if (tm == null || tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
						if (!topActivity.getClassName().equals(
								MagicLockerActivity.class.getName())) {
							MagicLockerApplication
									.startLockerActivity(context);
							MagicLockerService.disableKeyguard();
						}
				}
				MagicLockerApplication.screenWentOff = true;
			} else if (intent.getAction().equals(
					Intent.ACTION_BOOT_COMPLETED)) {
				MagicLockerApplication.screenOn = true;
				if(!MagicLockerService.isRunning()){
					boolean lockEnabled = MagicLockerApplication.getInstance().preferences.getBoolean("enableMagicLockPref",
							true);
					if(lockEnabled && !MagicLockerService.isRunning()) {						
						Intent myIntent = new Intent(context,	MagicLockerService.class);
						context.startService(myIntent);
					}
				}
			} else if (intent.getAction().equals(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
					&& MagicLockerService.isSystemDialogPending()) {
				String reason = intent
						.getStringExtra("reason");
				if (reason != null) {
					if ("homekey".equals(reason)) {
						recentsCheckArmed = 1;
					} else if ("recentapps"
							.equals(reason)) {

						if (recentsCheckArmed == 1) {
							ActivityManager am = (ActivityManager) this.context
									.getSystemService(Context.ACTIVITY_SERVICE);
							ComponentName topActivity = am.getRunningTasks(
									1).get(0).topActivity;
							if (!topActivity.getClassName().equals(
									MagicLockerActivity.class.getName())) {
								// Disarmed before posting so repeated recents broadcasts cannot
								// queue a second check.
								recentsCheckArmed = 0;
								handler.post(recentsCheckRunnable);
							}
						}
					} else if ("globalactions"
							.equals(reason)) {
					}
				}
			}
		} catch (Exception e) {
			Log.e("Output:", e.toString());
		}
	}
}
