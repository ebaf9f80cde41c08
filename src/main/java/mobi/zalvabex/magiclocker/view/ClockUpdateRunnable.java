/*
 * Refreshes a DigitalClock's shown time, and TimeChangeReceiver posts it onto the clock's handler.
 */
package mobi.zalvabex.magiclocker.view;

import java.util.Calendar;

final class ClockUpdateRunnable implements Runnable {
	final TimeChangeReceiver receiver;
	private final boolean timezoneChanged;
	private final DigitalClock clock;

	ClockUpdateRunnable(TimeChangeReceiver receiver,
			boolean timezoneChanged, DigitalClock clock) {
		this.receiver = receiver;
		this.timezoneChanged = timezoneChanged;
		this.clock = clock;
	}

	@Override
	public final void run() {
		// A Calendar keeps the zone it was created with, so after a zone change it needs a fresh
		// instance in the new default zone before the update.
		if (timezoneChanged)
			clock.calendar = Calendar.getInstance();
		clock.updateTime();
	}
}
