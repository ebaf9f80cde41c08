/*
 * Long-running service that registers a MagicLockerReceiver for screen on/off and
 * close-system-dialogs broadcasts, starts a ThemeApplyThread, and schedules the daily and
 * three-day check tasks on one Timer. Its static methods let other code switch the system keyguard
 * through one shared KeyguardLock: disableKeyguard releases any current lock before optionally
 * taking a new one, and enableKeyguard only releases it. The keyguard manager and running flag are
 * static and set only between onCreate and onDestroy, so the static keyguard calls depend on the
 * service having been created.
 */
package mobi.zalvabex.magiclocker.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.Random;
import java.util.Timer;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

public class MagicLockerService extends Service {
	private static String TAG = "MagicLockerService";

	private BroadcastReceiver screenReceiver = new MagicLockerReceiver();

	// random KeyguardLock tags
	private static final Random random = new Random();
	private static boolean ready = true;
	private static boolean running = false;

	private static boolean systemDialogPending = false;

	private static boolean lockEnabled = true;

	// enable/disable keyguard
	private static KeyguardManager.KeyguardLock keyguardLock = null;
	public static KeyguardManager keyguardManager = null;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		TAG += "[isMainProc=]" + MagicLockerApplication.getInstance().isMainProcess;
		running = true;
		keyguardManager = (KeyguardManager) getSystemService(MagicLockerService.KEYGUARD_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Priority 1000 asks for this receiver to be ordered ahead of lower-priority receivers of
		// the same broadcasts.
		filter.setPriority(1000);
		registerReceiver(screenReceiver, filter);

		new ThemeApplyThread(this).start();
		this.timer = new Timer();
		// The daily task first runs after 2 hours and then every 24 hours; the three-day task
		// first runs after 1 second and then every 72 hours (259,200,000 ms, still within int
		// range).
		this.timer.schedule(new DailyCheckTask(this), 2 * 3600 * 1000,
				1 * 24 * 3600 * 1000);
		this.timer.schedule(new TriDayCheckTask(this), 1000,
				3 * 24 * 3600 * 1000);
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public static synchronized void disableKeyguard() {
		try {
			// Releasing the old lock first keeps at most one KeyguardLock held.
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}

			// Without volume-rocker wake-up the keyguard is left enabled after the old lock is
			// released.
			if (MagicLockerApplication.enableVolumeRockerWakeUp) {
				keyguardLock = null;
				keyguardLock = keyguardManager
						.newKeyguardLock(String.valueOf(random.nextInt(1000)));
				keyguardLock.disableKeyguard();
			}
		} catch (Exception e) {
			Log.e("Output:", e.toString());
		}
	}

	public static synchronized void enableKeyguard() {
		try {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		} catch (Exception e) {
			Log.e("Output:", e.toString());
		}
	}

	public static synchronized void dismissKeyguard() {
		if (keyguardManager == null) {
			return;
		}

		// Only asks for a secure exit while the keyguard is restricting input.
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			keyguardManager.exitKeyguardSecurely(new KeyguardExitListener());
		}
	}

	@Override
	public void onDestroy() {
		// Re-enables the keyguard before the manager and lock are cleared, so the system keyguard
		// is not left disabled.
		enableKeyguard();
		running = false;
		keyguardLock = null;
		keyguardManager = null;
		unregisterReceiver(this.screenReceiver);
		this.screenReceiver = null;
		timer.cancel();
		timer = null;
		super.onDestroy();
	}

	/**
	 * Static flag, true from onCreate to onDestroy within this process.
	 */
	public static boolean isRunning() {
		return running;
	}

	private Timer timer;

	public static boolean isSystemDialogPending() {
		return systemDialogPending;
	}

	public static void setSystemDialogPending(boolean pending) {
		systemDialogPending = pending;
	}

	public static void disableLockFlag() {
		lockEnabled = false;
	}

}
