/*
 * Counts down a lockout on a PasswordPanel, rewriting its message with the whole seconds left on
 * each tick, and when time runs out re-enables the entry field and enter button and restores the
 * enter-password prompt.
 */
package mobi.zalvabex.magiclocker.security;

import android.os.CountDownTimer;

import mobi.zalvabex.magiclocker.R;

final class LockoutTimer extends CountDownTimer {
	final PasswordPanel owner;

	LockoutTimer(PasswordPanel owner, long millisInFuture) {
		// Ticks once per second; the countdown begins only when start() is called on the timer.
		super(millisInFuture, 1000);
		this.owner = owner;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Integer division truncates, so 4999 ms left shows as 4 seconds.
		final int secondsRemaining = (int) (millisUntilFinished / 1000);
		owner.messageView
				.setText(owner
						.getContext()
						.getString(
								R.string.lockscreen_too_many_failed_attempts_countdown,
								secondsRemaining));

	}

	@Override
	public final void onFinish() {
		owner.entryField.setEnabled(true);
		// Disabling dropped the entry's focus; the keyboard types into the focused view.
		owner.entryField.requestFocus();
		owner.messageView.setText(R.string.keyguard_password_enter_password_code);
		owner.enterButton.setEnabled(true);
	}

}
