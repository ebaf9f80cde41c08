/*
 * Applies the user's pick from the home-app chooser dialog: the clicked position indexes Setting's
 * list of home activities, and that entry's package and class go to the inter-process mediator as
 * the default home app.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

/**
 * 
 * A Class used to handle user's home app choice
 *
 */
final class AppChooserClickListener implements
		android.content.DialogInterface.OnClickListener {
	final Setting setting;

	AppChooserClickListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Positions past the end of the list are ignored, for example after an earlier pick has
		// cleared it.
		if (setting.homeActivities.size() > which) {
			ResolveInfo info = (ResolveInfo) setting.homeActivities.get(which);
			MagicLockerApplication.interProcessMediator.setDefaultHomeApp(
					info.activityInfo.packageName, info.activityInfo.name);
			Setting.homeHelperGuideType = -1;
			setting.homeActivities.clear();
		}
	}
}
