/*
 * Timer task whose every run calls NewThemeNotifier.checkForNewThemes on the Timer's own
 * background thread.
 */
package mobi.zalvabex.magiclocker.service;

import java.util.TimerTask;

import mobi.zalvabex.magiclocker.h.NewThemeNotifier;

final class DailyCheckTask extends TimerTask {
	final MagicLockerService service;

	DailyCheckTask(MagicLockerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		new NewThemeNotifier().checkForNewThemes();
	}
}
