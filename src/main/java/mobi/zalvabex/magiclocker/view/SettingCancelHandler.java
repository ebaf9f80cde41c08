package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class SettingCancelHandler implements
		android.content.DialogInterface.OnCancelListener {

	final Setting setting;

	SettingCancelHandler(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Same as SettingCancelListener: a cancel goes to handleChooserCancel.
		setting.handleChooserCancel();
	}
}
