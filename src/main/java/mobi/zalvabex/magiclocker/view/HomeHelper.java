/*
 * Stands in as the home activity: each launch forwards to the app's recorded home activity or
 * opens Setting, and the activity then finishes. If a system dialog is pending, it starts the
 * locker activity instead and returns at once. The static showSettingsNext flag sends one launch
 * to Setting in place of home, but only while no theme is loaded. Key presses are consumed while
 * the activity is up.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.service.MagicLockerService;
import mobi.zalvabex.magiclocker.theme.ThemeManager;

/**
 * HomeHelper class. </br>
 * This class was used to handle the question of third-party application.
 */
public class HomeHelper extends Activity {

	/**
	 * When set and no theme is loaded, the next launch opens Setting with SHOW_TYPE 1 instead
	 * of home. It is cleared after one use.
	 */
	public static boolean showSettingsNext = false;
	public static boolean pendingHomeLaunch = false;
	private String logTag = "HomeHelper";
	/**
	 * Holds the task list most recently read by queryCurrentActivity.
	 */
	private List runningTasks = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here skips the home launch entirely. finish() is called before the return
		// because the later finish() is not reached.
		if(MagicLockerService.isSystemDialogPending()){ 
			//if system dialog is showed, do nothing. and should start Activity in current page.
			MagicLockerApplication.startLockerActivity(this);
			finish();
			return;
		}
		
		try{
			ActivityInfo rainbow_home = MagicLockerApplication.getInstance().getHomeActivityInfo();
			
			if (rainbow_home == null) {
				// 第三方桌面处理, 显示设置界面
				launchSettingsGuide();
			} else {
				boolean isMagicLockerTheme = MagicLockerApplication.getInstance().getThemeManager().getLoadState()
						== ThemeManager.LOAD_STATE_LOADED;
				// If the flag is set and no theme is loaded, Setting opens with SHOW_TYPE 1 and
				// the flag is cleared. If a theme is loaded, the flag stays set and home is
				// launched instead.
				if (showSettingsNext && !isMagicLockerTheme) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);

					intent.setClass(this, Setting.class);
					intent.putExtra("SHOW_TYPE", 1);
					startActivity(intent);
					showSettingsNext = false;
				} else {
					String packageName = rainbow_home.packageName;
					String className = rainbow_home.name;
					ComponentName homeActivityName = new ComponentName(packageName, className);

					ComponentName curActivity = queryCurrentActivity();
					// The activity's own launch intent is retargeted at the home component, so its
					// action and categories carry over.
					Intent intent = this.getIntent();
					intent.setComponent(homeActivityName);
					startActivity(intent);
					// If the previous task's top activity belongs to the home package, the same
					// intent is started a second time. One class name in that package is excluded.
					if (curActivity != null && curActivity.getPackageName().equalsIgnoreCase(homeActivityName.getPackageName())
							&& !curActivity.getClassName().equals("com.motorola.blur.apps.AppsActivity")) {
							startActivity(intent);
					}
				}

			}
		} catch (ActivityNotFoundException e) {
			// A missing home activity falls back to the settings guide. Other failures are only
			// printed, and finish() runs afterwards in every case.
			launchSettingsGuide();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Returning true consumes every key press and long press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(logTag, "onKeyDown entry");

		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.i(logTag, "onKeyLongPress entry");

		return true;
	}

	/**
	 * Requests the two most recent tasks and returns the top activity of the second one. It
	 * returns null if fewer than two are listed or if the query throws.
	 */
	private ComponentName queryCurrentActivity() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName topActivity = null;
		try {
			Log.i(logTag, "queryCurrentActivity entry");
			// just find top and second top;
			runningTasks = am.getRunningTasks(2);
			Log.i(logTag, "taskList entry" + runningTasks.toString());
			Log.i(logTag, "taskList size" + runningTasks.size());
			if (runningTasks.size() >= 2) {
				topActivity = am.getRunningTasks(2).get(1).topActivity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topActivity;
	}
	
	/**
	 * Opens Setting with HOMEHELPER_GUIDE set to 2, clearing activities above any existing
	 * Setting.
	 */
	private void launchSettingsGuide() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.setClass(this, Setting.class);
		intent.putExtra("HOMEHELPER_GUIDE", 2);
		startActivity(intent);
	}
}
