package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class ConfirmActionListener implements
		android.content.DialogInterface.OnClickListener {

	final Setting setting;
	private final String key;

	ConfirmActionListener(Setting setting, String key) {
		this.setting = setting;
		this.key = key;
	}

	@Override
	public final void onClick(DialogInterface dialog, int n) {
		// The key is handled before dismissing, whichever button index was pressed.
		setting.handleConfirm(key);
		dialog.dismiss();
	}
}
