/*
 * Shows a PatternView under a message and checks each finished pattern with LockSettings.
 * clearTask is the one way back to a ready state: it empties the grid, re-enables it and restores
 * the prompt, and it runs at once, 1.5 s after a wrong pattern, or when a lockout ends.
 */
package mobi.zalvabex.magiclocker.security;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.zalvabex.magiclocker.R;

/**
 * The pattern check over the lock screen. A right pattern runs the pending action through the
 * callback; a wrong one is shown in red, then cleared; too many block input for the lockout.
 */
public final class PatternPanel extends LinearLayout implements PatternView.OnPatternListener {
	private final LockSettings securityManager;
	private final UnlockCallback callback;
	private final TextView messageView;
	private final PatternView patternView;
	private final Runnable clearTask = new Runnable() {
		public void run() {
			patternView.clearPattern();
			patternView.setEnabled(true);
			messageView.setText(R.string.keyguard_pattern_draw);
		}
	};

	public PatternPanel(Context context, LockSettings securityManager, UnlockCallback callback) {
		super(context);
		this.securityManager = securityManager;
		this.callback = callback;
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.security_panel_background);
		LayoutInflater.from(context).inflate(R.layout.pattern_panel, this, true);
		messageView = (TextView) findViewById(R.id.security_message);
		patternView = (PatternView) findViewById(R.id.pattern_view);
		patternView.setOnPatternListener(this);
		reset();
	}

	public void reset() {
		// Drops a clear still queued from an earlier wrong pattern or lockout, so it cannot
		// re-enable input early.
		removeCallbacks(clearTask);
		patternView.setInStealthMode(!LockSettings.isVisiblePattern());
		patternView.setTactileFeedbackEnabled(LockSettings.isTactileFeedback());
		long lockout = securityManager.getLockoutRemaining();
		if (lockout > 0) {
			patternView.setEnabled(false);
			postDelayed(clearTask, lockout);
			// The seconds are whole and set once, e.g. 30500 ms shows 30; clearTask replaces the
			// text when the lockout ends.
			messageView.setText(getContext().getString(
					R.string.lockscreen_too_many_failed_attempts_countdown, (int) (lockout / 1000)));
		} else {
			clearTask.run();
		}
	}

	public void onPatternDetected(String pattern) {
		if (securityManager.checkPattern(pattern)) {
			securityManager.reportSuccessfulAttempt();
			patternView.clearPattern();
			callback.performPendingAction();
			return;
		}
		patternView.setWrong();
		// A failure that starts a lockout goes through reset, which reads the lockout back and
		// blocks the grid; the red pattern stays until clearTask runs.
		if (securityManager.reportFailedAttempt() > 0) {
			reset();
		} else {
			messageView.setText(R.string.keyguard_pattern_wrong);
			postDelayed(clearTask, 1500);
		}
	}
}
