/*
 * Keeps a time label current: onFinishInflate finds the views and draws once, attaching registers
 * one time-change receiver and redraws, detaching unregisters it. updateTime formats the shared
 * calendar with the user's 12/24-hour choice and shows AM or PM only in 12-hour mode.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import mobi.zalvabex.magiclocker.R;

/**
 * The security panels' clock: the time and, in 12-hour mode, AM/PM. It follows TIME_TICK,
 * TIME_SET and TIMEZONE_CHANGED while attached.
 */
public class DigitalClock extends LinearLayout {
	Calendar calendar;
	final Handler handler = new Handler();
	private TextView timeView;
	private AmPmView amPm;
	private TimeChangeReceiver receiver;

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeView = (TextView) findViewById(R.id.time_display);
		amPm = new AmPmView(this, null);
		// The calendar is created here, so updateTime must not run before inflation finishes.
		calendar = Calendar.getInstance();
		updateTime();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check keeps a second attach from registering twice; detach clears the field so
		// the next attach registers again.
		if (receiver == null) {
			receiver = new TimeChangeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			getContext().registerReceiver(receiver, filter);
		}
		// Redraws on every attach, as ticks sent while detached were not received.
		updateTime();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	void updateTime() {
		calendar.setTimeInMillis(System.currentTimeMillis());
		boolean is24 = DateFormat.is24HourFormat(getContext());
		// E.g. 14:05 shows 2:05 with PM in 12-hour mode.
		timeView.setText(DateFormat.format(is24 ? "kk:mm" : "h:mm", calendar));
		amPm.setVisible(!is24);
		amPm.setAmOrPm(calendar.get(Calendar.AM_PM) == Calendar.AM);
	}
}
