package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class SettingCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	final Setting setting;

	SettingCancelListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog passes control to Setting's chooser-cancel handling.
		setting.handleChooserCancel();
	}
}
