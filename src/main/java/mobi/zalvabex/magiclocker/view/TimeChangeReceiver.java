/*
 * Forwards time broadcasts to a DigitalClock by posting a ClockUpdateRunnable on the clock's
 * handler, flagged when the broadcast is a timezone change.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

final class TimeChangeReceiver extends BroadcastReceiver {
	/**
	 * A weak reference lets the clock be garbage-collected while this receiver stays registered.
	 */
	private WeakReference clockRef;
	private Context context;

	public TimeChangeReceiver(DigitalClock clock) {
		this.clockRef = new WeakReference(clock);
		this.context = clock.getContext();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		boolean isTimeZoneChanged = intent.getAction().equals(
				"android.intent.action.TIMEZONE_CHANGED");
		DigitalClock clock = (DigitalClock) this.clockRef.get();
		if (clock != null) {
			clock.handler.post(new ClockUpdateRunnable(this, isTimeZoneChanged,
					clock));
		} else
			try {
				// Once the clock is gone, the receiver unregisters itself through the context
				// saved at construction, and any RuntimeException, such as for a receiver not
				// registered there, is ignored.
				this.context.unregisterReceiver(this);
			} catch (RuntimeException e) {

			}
	}
}
