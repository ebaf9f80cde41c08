/*
 * Cancel listener for the second home helper guide; a back press or outside touch leads to the
 * attention dialog, as the first guide's cancel does.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class HomeHelperGuide1CancelListener implements
		android.content.DialogInterface.OnCancelListener {

	final Setting setting;

	HomeHelperGuide1CancelListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Same as HomeHelperGuide0CancelListener: a cancel shows the attention dialog.
		Setting.showHomeHelperAttention(setting);
	}
}
