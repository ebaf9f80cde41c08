/*
 * Click handler for the first setup step that launches the second step as a new activity, leaving
 * the first one on the back stack.
 */
package mobi.zalvabex.magiclocker.setupwizard;

import android.content.Intent;
import android.view.View;

final class SetupWizard1NextListener implements View.OnClickListener {

	final SetupWizard1 activity;
	
	SetupWizard1NextListener(final SetupWizard1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent nextActivity = new Intent();
		nextActivity.setClass(activity.getBaseContext(), SetupWizard2.class);

		activity.startActivity(nextActivity);
	}

}
