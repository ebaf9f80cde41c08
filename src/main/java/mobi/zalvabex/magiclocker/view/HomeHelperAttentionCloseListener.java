/*
 * Button listener for the home helper attention dialog; every button index has the same effect, so
 * it can be attached to any button.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class HomeHelperAttentionCloseListener implements
		android.content.DialogInterface.OnClickListener {

	final Setting setting;

	HomeHelperAttentionCloseListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog. The Setting reference is not used.
		dialog.dismiss();
	}
}
