/*
 * Button listener for the second home helper guide: any button index closes the guide and asks
 * Setting for the home chooser.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class HomeHelperGuide1NextListener implements
		android.content.DialogInterface.OnClickListener {

	final Setting setting;

	HomeHelperGuide1NextListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog closes before the home chooser is shown again.
		dialog.dismiss();
		setting.showHomeChooser();
	}
}
