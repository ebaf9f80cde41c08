/*
 * Builds the password panel from its layout, wires a custom keyboard to the entry field, and
 * checks the entry against LockSettings on Enter or the button. reset sets the keyboard mode,
 * input type and prompt from the stored settings and resumes a lockout still running. verify and
 * startLockout treat the entry field and button as the lock state, disabling both while a
 * LockoutTimer counts down.
 */
package mobi.zalvabex.magiclocker.security;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.zalvabex.magiclocker.R;

/**
 * The PIN or password check over the lock screen. A right entry runs the pending action through
 * the callback; a wrong one keeps the lock, and too many start the lockout countdown.
 */
public final class PasswordPanel extends LinearLayout implements View.OnClickListener,
		View.OnKeyListener {
	TextView messageView;
	EditText entryField;
	Button enterButton;
	private final LockSettings securityManager;
	private final UnlockCallback callback;
	private final PasswordKeyboardController keyboardController;
	private LockoutTimer lockoutTimer;

	public PasswordPanel(Context context, LockSettings securityManager, UnlockCallback callback) {
		super(context);
		this.securityManager = securityManager;
		this.callback = callback;
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.security_panel_background);
		LayoutInflater.from(context).inflate(R.layout.password_panel, this, true);
		messageView = (TextView) findViewById(R.id.security_message);
		entryField = (EditText) findViewById(R.id.password_entry);
		enterButton = (Button) findViewById(R.id.password_enter);
		KeyboardView keyboardView = (KeyboardView) findViewById(R.id.password_keyboard);
		keyboardController = new PasswordKeyboardController(context, keyboardView, entryField);
		// No system keyboard is raised on focus, since PasswordKeyboardController supplies the
		// keys.
		entryField.setShowSoftInputOnFocus(false);
		entryField.setOnKeyListener(this);
		enterButton.setOnClickListener(this);
		reset();
	}

	public void reset() {
		boolean pin = LockSettings.getPasswordType() == LockSettings.MODE_PIN;
		// Mode 1 for a PIN, 0 otherwise, set again on each reset so a changed lock type takes
		// effect.
		keyboardController.setMode(pin ? 1 : 0);
		keyboardController.setVibrationEnabled(LockSettings.isTactileFeedback());
		entryField.setInputType(pin
				? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		entryField.setText("");
		entryField.requestFocus();
		// The remaining time comes from securityManager, not from this view, so a lockout carries
		// over when the panel is rebuilt.
		long lockout = securityManager.getLockoutRemaining();
		if (lockout > 0) {
			startLockout(lockout);
		} else {
			messageView.setText(R.string.keyguard_password_enter_password_code);
		}
	}

	public void onClick(View v) {
		verify();
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter is consumed on both down and up but checked only on up, so one press verifies
		// once.
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			verify();
		}
		return true;
	}

	private void verify() {
		String entry = entryField.getText().toString();
		// An empty entry or a disabled field, as during a lockout, does nothing and counts no
		// failed attempt.
		if (entry.length() == 0 || !entryField.isEnabled()) {
			return;
		}
		if (securityManager.checkPassword(entry)) {
			securityManager.reportSuccessfulAttempt();
			callback.performPendingAction();
			return;
		}
		// Cleared before reporting, so the wrong entry is gone whatever the report returns.
		entryField.setText("");
		long lockout = securityManager.reportFailedAttempt();
		if (lockout > 0) {
			startLockout(lockout);
		} else {
			messageView.setText(R.string.keyguard_password_wrong);
		}
	}

	private void startLockout(long millis) {
		entryField.setEnabled(false);
		enterButton.setEnabled(false);
		// Any earlier timer is cancelled, so two countdowns do not drive the same views.
		if (lockoutTimer != null) {
			lockoutTimer.cancel();
		}
		lockoutTimer = new LockoutTimer(this, millis);
		lockoutTimer.start();
	}
}
