/*
 * Drives the theme page's progress dialog: message 0 shows it, message 1 hides it and other values
 * do nothing, and no change is made while the handling thread is interrupted.
 */
package mobi.zalvabex.magiclocker.view;

import android.os.Handler;
import android.os.Message;

final class ThemeHandler extends Handler {
	final RemNewTheme theme;

	ThemeHandler(RemNewTheme theme) {
		super();
		this.theme = theme;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 0:
				theme.progressDialog.show();
				break;

			case 1:
				theme.progressDialog.hide();
				break;
			}

		}
		super.handleMessage(msg);
	}
}
