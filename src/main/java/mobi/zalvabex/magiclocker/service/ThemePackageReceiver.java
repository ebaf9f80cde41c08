/*
 * Watches package install, replace and removal broadcasts for lock-screen theme packages,
 * recognised by a package-name prefix. Installs, replacements and removals that are part of an
 * update open the package's own upgrade activity, while a permanent removal of a registered theme
 * unloads the current theme through the application's theme manager. The package name is taken
 * from the intent data by stripping the package: scheme.
 */
package mobi.zalvabex.magiclocker.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

public class ThemePackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A Java assert has no effect unless assertions are enabled at run time.
		assert MagicLockerApplication.getInstance().isMainProcess;
		
		if (intent.getAction().equalsIgnoreCase(
				Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString();
			// Turns "package:com.example" into "com.example"; data without the scheme is used as
			// is.
			if (packageName.startsWith("package:")) {
				packageName = packageName.substring("package:".length());
			}

			// A removal that is part of an update launches the theme's upgrade screen instead of
			// unloading.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				launchThemeUpgrade(packageName);
			} else {
				// The theme is unloaded only when a registered theme package is removed for good while
				// the theme state is not 1.
				if (packageName
						.contains("mobi.zalvabex.magiclocker.theme.")
						&& MagicLockerApplication
								.getInstance()
								.getThemeManager()
								.containsTheme(packageName)
						&& MagicLockerApplication.getInstance().getThemeManager()
								.getLoadState() != 1) {
					MagicLockerApplication.getInstance().getThemeManager().unloadTheme();
				}
			}
		} else if (intent.getAction().equalsIgnoreCase(
				Intent.ACTION_PACKAGE_REPLACED)
				|| intent.getAction().equalsIgnoreCase(
						"android.intent.action.PACKAGE_INSTALL")) {
			String packageName = intent.getDataString();
			if (packageName.startsWith("package:")) {
				packageName = packageName.substring("package:".length());
			}
			launchThemeUpgrade(packageName);
		}
	}

	/**
	 * Starts the first activity of a theme package whose class name contains ThemeUpgradeActivity;
	 * packages without the theme prefix are ignored.
	 */
	private static void launchThemeUpgrade(String packageName) {
		if (packageName.contains("mobi.zalvabex.magiclocker.theme.")) {
			PackageManager pm = MagicLockerApplication.getInstance().getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo(packageName,
						PackageManager.GET_ACTIVITIES);
				for (ActivityInfo actInfo : info.activities) {
					if (actInfo.name.contains("ThemeUpgradeActivity")) {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(packageName,
								actInfo.name));
						// NEW_TASK is needed because the start comes from the application context,
						// not an activity; the screen is also kept out of recents.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						MagicLockerApplication.getInstance().startActivity(intent);
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
