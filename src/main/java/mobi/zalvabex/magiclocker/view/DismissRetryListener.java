package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class DismissRetryListener implements
		android.content.DialogInterface.OnClickListener {

	final Setting setting;

	DismissRetryListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog closes before the home chooser is shown again.
		dialog.dismiss();
		setting.showHomeChooser();
	}
}
