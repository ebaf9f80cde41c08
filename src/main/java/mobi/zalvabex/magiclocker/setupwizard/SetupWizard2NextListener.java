/*
 * Click handler for the second setup step; each click starts the third step as a new activity
 * without finishing the second.
 */
package mobi.zalvabex.magiclocker.setupwizard;

import android.content.Intent;
import android.view.View;

final class SetupWizard2NextListener implements View.OnClickListener {

	final SetupWizard2 activity;
	
	SetupWizard2NextListener(final SetupWizard2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent nextActivity = new Intent();
		nextActivity.setClass(activity.getBaseContext(), SetupWizard3.class);

		activity.startActivity(nextActivity);
	}
}
