/*
 * Callback handed to exitKeyguardSecurely; its result handler takes no action on either success or
 * failure.
 */
package mobi.zalvabex.magiclocker.service;

import android.app.KeyguardManager;

final class KeyguardExitListener implements KeyguardManager.OnKeyguardExitResult {

	@Override
	public final void onKeyguardExitResult(final boolean success) {
		
	}

}
