/*
 * Button listener for the first home helper guide; the key given at construction is passed
 * unchanged to Setting.showAppDetails.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class HomeHelperGuide0NextListener implements
		android.content.DialogInterface.OnClickListener {

	final Setting setting;
	/**
	 * Read only in onClick.
	 */
	private final String key;

	HomeHelperGuide0NextListener(Setting setting, String key) {
		this.setting = setting;
		this.key = key;
	}

	@Override
	public final void onClick(DialogInterface dialog, int n) {
		// The key is handled before dismissing, whichever button index was pressed.
		Setting.showAppDetails(setting, key);
		dialog.dismiss();
	}
}
