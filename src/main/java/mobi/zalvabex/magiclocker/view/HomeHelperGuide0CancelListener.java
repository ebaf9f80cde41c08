/*
 * When the first home helper guide is cancelled, by back or an outside touch, the flow moves on to
 * the attention dialog rather than ending.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class HomeHelperGuide0CancelListener implements
		android.content.DialogInterface.OnCancelListener {

	final Setting setting;

	HomeHelperGuide0CancelListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog passes control to Setting's home helper attention dialog.
		Setting.showHomeHelperAttention(setting);
	}
}
