package mobi.zalvabex.magiclocker;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import mobi.zalvabex.magiclocker.action.ShortcutStore;
import mobi.zalvabex.magiclocker.dao.BatteryInfoReceiver;
import mobi.zalvabex.magiclocker.dao.ClockDateFormatter;
import mobi.zalvabex.magiclocker.dao.ThemeDatabaseHelper;
import mobi.zalvabex.magiclocker.dao.ThemeCustomizationProvider;
import mobi.zalvabex.magiclocker.interprocess.ApplyingThemeHolder;
import mobi.zalvabex.magiclocker.interprocess.InterProcessMediator;
import mobi.zalvabex.magiclocker.security.LockSettings;
import mobi.zalvabex.magiclocker.manager.PreferenceStore;
import mobi.zalvabex.magiclocker.manager.SettingsCache;
import mobi.zalvabex.magiclocker.manager.ThemeLoader;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.service.MusicController;
import mobi.zalvabex.magiclocker.service.SoundManager;
import mobi.zalvabex.magiclocker.theme.ThemeManager;
import mobi.zalvabex.magiclocker.view.MagicLockerActivity;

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
	/** The screen may be woken by the volume keys: the keyguard is then disabled, not dismissed. */
	public static boolean enableVolumeRockerWakeUp = false;
	/** The screen is on (set by the screen receiver). */
	public static boolean screenOn = true;
	/** Set once the screen went off with the service running. */
	public static boolean screenWentOff = false;
	/** Set at the end of onCreate: the service's theme apply waits for it. */
	public static boolean ready = false;
	/** Checks the lock screen's pattern or password entries and counts the failed ones. */
	public static LockSettings securityManager = new LockSettings();

	public AudioManager audioManager;

	/** <Time align="center"> centres its digit images on left/top. */
	public static boolean centerDigitBitmaps = true;
	/** A trigger hit-tests the dragged sprite's centre, not its top-left corner, against a target. */
	public static boolean hitTestAtCenter = false;
	/** A text or date drawn with a font takes top as its baseline (no line height added). */
	public static boolean noLineOffset = false;

	/** Music state, titles and album art for the theme (registers the music players' broadcasts). */
	public MusicController musicController;

	/** True in the main process (service, lock screen, theme engine), false in the settings one. */
	public boolean isMainProcess;
	/** This process's side of the apply-theme event. */
	public ApplyingThemeHolder interProcessHelper;
	/** The state of the main process (service, lock screen, theme engine), as its provider answers it. */
	public static InterProcessMediator interProcessMediator;
	/** Set to skip Setting's default-home check. */
	public static boolean skipHomeHelperCheck = false;
	/** A build for phones with the Motorola gallery: the customisation's picked wallpaper goes through its crop screen too. */
	public static boolean isCustomized = false;

	/** The settings screens run in the process "<package>:settings"; the main process has no suffix. */
	public static boolean isMainProcess(Context context) {
		String name = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			name = Process.myProcessName();
		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am.getRunningAppProcesses() != null)
				for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
					if (info.pid == Process.myPid())
						name = info.processName;
		}
		return name == null || name.indexOf(':') < 0;
	}

	/** Shows the lock screen; called from receivers and other non-activity contexts. */
	public static void startLockerActivity(Context context) {
		Intent intent = new Intent(context, MagicLockerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private SharedPreferences getPreferenceFile() {
		return getSharedPreferences("mobi.zalvabex.magiclocker_preferences", Context.MODE_MULTI_PROCESS);
	}

	/** Records the user's home app, to which HomeHelper forwards the home key when not locked. */
	public void setHomeApp(String packageName, String className) {
		getPreferenceFile().edit().putString("homeAppPackage", packageName)
				.putString("homeAppClass", className).commit();
	}

	/** The recorded home app, or null when none is recorded or it is gone. */
	public ActivityInfo getHomeActivityInfo() {
		String packageName = getPreferenceFile().getString("homeAppPackage", null);
		String className = getPreferenceFile().getString("homeAppClass", null);
		if (packageName == null || className == null) {
			return null;
		}
		try {
			return getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Brings the theme's ringer variable in line with the ringer mode (0 normal, 1 silent or vibrate). */
	public void updateRingerMode() {
		DataCenter.updateRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? 0 : 1);
	}

	public static MagicLockerApplication getInstance() {
		return instance;
	}

	/** The app's version code: a theme made for a newer one is refused. */
	public static int versionCode;
	/** Set when a theme loads, from the app version it was made for. */
	public static boolean themeVersionAtLeast11;
	public static boolean themeVersionAtLeast35;
	public static boolean themeVersionAtLeast52;

	/** The app's preferences (mobi.zalvabex.magiclocker_preferences). */
	public PreferenceStore preferences;
	/** What the applied theme offers: sound effects, customisation. */
	public SettingsCache settingsCache;
	/** The applied theme's sound effects. */
	public SoundManager soundManager;
	/** The applied theme's shortcut slots and the apps put into them. */
	public ShortcutStore appConfig;
	private ThemeDatabaseHelper themeDatabaseHelper;
	private ThemeManager themeManager;
	private ThemeLoader themeLoader;
	private ClockDateFormatter clockDateFormatter;

	/** Opens the theme database; the static ThemeDatabaseHelper methods use it. */
	public synchronized ThemeDatabaseHelper getThemeDatabaseHelper() {
		if (themeDatabaseHelper == null) {
			themeDatabaseHelper = new ThemeDatabaseHelper(this);
		}
		return themeDatabaseHelper;
	}

	/** This process's theme engine. */
	public ThemeManager getThemeManager() {
		return themeManager;
	}

	/** The promoted themes list. */
	public ThemeLoader getThemeLoader() {
		return themeLoader;
	}

	/** The clock and date text, with the theme's date format. */
	public ClockDateFormatter getClockDateFormatter() {
		return clockDateFormatter;
	}

	/** A short haptic, e.g. when the unlock sprite enters a target. */
	public void vibrate() {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		isMainProcess = isMainProcess(this);
		interProcessHelper = new ApplyingThemeHolder(this, isMainProcess);
		// In the main process the mediator provider sets the static itself (InterProcessMediator.onCreate).
		if (!isMainProcess)
			interProcessMediator = new InterProcessMediator(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		DataCenter.updateScreenSize(this);
		musicController = new MusicController(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		enableVolumeRockerWakeUp = getPreferenceFile().getBoolean("enableVolumeRockerWakeUPPref", false);
		enableHideStatusBar = getPreferenceFile().getBoolean("enableHideStatusBarPref", false);
		registerReceiver(new BatteryInfoReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
		}
		preferences = new PreferenceStore(this);
		settingsCache = new SettingsCache();
		soundManager = new SoundManager(this);
		appConfig = new ShortcutStore(this);
		clockDateFormatter = new ClockDateFormatter(this);
		themeLoader = new ThemeLoader();
		ThemeSettingsManager.init(this);
		ThemeCustomizationProvider.registerReceivers(this);
		themeManager = new ThemeManager(this);
		if (isMainProcess)
			interProcessHelper.applyingTheme.setLoadListener(themeManager);
		themeManager.loadTheme(false, null);
		ready = true;
	}
}
