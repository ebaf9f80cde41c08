/*
 * Chooses the lock screen that matches the stored lock and starts it in confirm mode, so its
 * answer reaches the activity's onActivityResult under the caller's request code.
 */
package mobi.zalvabex.magiclocker.security;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks for the current lock before ChooseLockGeneric lets it be changed.
 */
final class PasswordConfirmer {
	final Activity activity;

	PasswordConfirmer(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Starts the screen of the current lock in its confirm mode, for a result under requestCode.
	 * Returns false, and starts nothing, when there is no lock to confirm.
	 */
	final boolean confirm(int requestCode) {
		// Comes first, before any lock type is read below.
		verify();
		Intent intent = new Intent();
		// A pattern lock wins over a password lock when both checks pass; each branch names its
		// screen and the extra that screen reads for the lock kind.
		if (LockSettings.isPattern()) {
			intent.setClass(activity, ChooseLockPattern.class);
			intent.putExtra("key_lock_method", "pattern");
		} else if (LockSettings.hasPasswordLock()) {
			intent.setClass(activity, ChooseLockPassword.class);
			intent.putExtra("mobi.zalvabex.magiclocker.password_type", LockSettings.getPasswordType());
		} else {
			return false;
		}
		intent.putExtra("confirm_credentials", true);
		activity.startActivityForResult(intent, requestCode);
		return true;
	}

	/**
	 * Called before each LockSettings access. LockSettings opens its multi-process file on every
	 * access, so the store is always the current one and there is nothing more to load.
	 */
	final void verify() {
	}
}
