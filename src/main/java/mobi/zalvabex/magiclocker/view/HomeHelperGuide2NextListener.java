/*
 * Button listener for the third home helper guide: any button index asks Setting for the
 * application chooser and then closes the guide.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;

final class HomeHelperGuide2NextListener implements
		android.content.DialogInterface.OnClickListener {

	final Setting setting;

	HomeHelperGuide2NextListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The chooser is requested before this dialog is dismissed.
		Setting.showApplicationChooser(setting);
		dialog.dismiss();
	}
}
