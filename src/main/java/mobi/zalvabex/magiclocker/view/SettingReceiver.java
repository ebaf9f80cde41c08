/*
 * Routes three broadcasts to the Setting screen by their action, compared without regard to case:
 * re-check the default home app, show the home-app chooser, or finish the screen. Any other action
 * is ignored.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SettingReceiver extends BroadcastReceiver {

	final Setting setting;

	SettingReceiver(Setting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(
				Setting.checkDefaultHomeAppAction)) {
			Setting.checkDefaultHomeApp(setting);
		} else if (intent.getAction().equalsIgnoreCase(
				Setting.popupHomeAppChooserAction)) {
			// The chooser only opens when the home-activity query returns a list, so a null result
			// leaves nothing shown.
			setting.homeActivities = setting.getHomeActivities();
			if (setting.homeActivities != null) {
				Setting.showApplicationChooser(setting);
			}
		} else if (intent.getAction().equalsIgnoreCase(
				Setting.finishSelfAction)) {
			setting.finish();
		}
	}
}
