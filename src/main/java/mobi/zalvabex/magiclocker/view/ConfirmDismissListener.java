package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class ConfirmDismissListener implements
		android.content.DialogInterface.OnClickListener {

	final Setting setting;

	ConfirmDismissListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The chooser is requested before this dialog is dismissed.
		setting.popupHomeAppChooser();
		dialog.dismiss();
	}
}
