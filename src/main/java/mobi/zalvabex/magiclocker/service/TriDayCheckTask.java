/*
 * Timer task whose every run calls PromoteXmlFetcher.fetchPromoteXml on the Timer's background
 * thread; MagicLockerService schedules it every three days.
 */
package mobi.zalvabex.magiclocker.service;

import java.util.TimerTask;

import mobi.zalvabex.magiclocker.h.PromoteXmlFetcher;

final class TriDayCheckTask extends TimerTask {
	final MagicLockerService service;

	TriDayCheckTask(MagicLockerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		PromoteXmlFetcher.fetchPromoteXml();
	}
}
