/*
 * Background thread that installs themes and reports the outcome to the locker's reloadHandler. It
 * installs every theme when Setting.themePath is null, and otherwise only the pending package and
 * path. Success posts what 0 with the count in arg1, while a ThemeFileException posts what 1 with
 * its message.
 */
package mobi.zalvabex.magiclocker.view;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.f.a.ThemeFileException;
import mobi.zalvabex.magiclocker.theme.ThemeLoader;

final class ThemeInstallThread extends Thread {
	final LocalLocker locker;

	ThemeInstallThread(LocalLocker owner) {
		super();
		locker = owner;
	}

	public final void run() {
		int installedCount;
		try {
			synchronized (Setting.class) {
				if (Setting.themePath == null) {
					installedCount = ThemeLoader.installAllThemes(MagicLockerApplication.getInstance()
							.getBaseContext());
				} else {
					installedCount = ThemeLoader.installThemes(Setting.packageName, Setting.themePath);
				}
			}
		} catch (ThemeFileException error) {
			error.printStackTrace();
			locker.reloadHandler.sendMessage(locker.reloadHandler
					.obtainMessage(1, 0, 0, error.getMessage()));
			// Returning here keeps a success message from following the failure message.
			return;
		}

		locker.reloadHandler.sendMessage(locker.reloadHandler
				.obtainMessage(0, installedCount, 0));
	}
}
