/*
 * Finishing click handler for the last setup step: it records that first run is over, opens the
 * Setting activity and closes the wizard's last activity.
 */
package mobi.zalvabex.magiclocker.setupwizard;

import android.content.Intent;
import android.view.View;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.view.Setting;

final class SetupWizard3FinishListener implements View.OnClickListener {

	final SetupWizard3 activity;
	
	SetupWizard3FinishListener(final SetupWizard3 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		MagicLockerApplication.getInstance().preferences.putBoolean("firstRunPref", false);
		Intent nextActivity = new Intent();
		// With CLEAR_TOP, if a Setting instance already exists in the task, the activities above
		// it are removed.
		nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextActivity.setClass(activity.getBaseContext(), Setting.class);
		nextActivity.putExtra("SHOW_TYPE", 1);

		activity.startActivity(nextActivity);
		activity.finish();
	}

}
