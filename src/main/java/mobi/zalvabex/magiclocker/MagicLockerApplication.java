package mobi.zalvabex.magiclocker;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * The app's Application: one instance per process, created first, and the owner of the
 * shared state that the theme engine, the lock screen and the settings screens read.
 */
public class MagicLockerApplication extends Application {

	private static MagicLockerApplication instance;

	/** The real display size in pixels; DataCenter scales the theme's layout to it. */
	public static int screenWidth;
	public static int screenHeight;

	public static boolean enableHideStatusBar = false;

	public static MagicLockerApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		DataCenter.updateScreenSize(this);
	}
}
