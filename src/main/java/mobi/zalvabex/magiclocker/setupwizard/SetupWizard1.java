/*
 * First step of a three-step setup sequence: inflates the step layout, labels its button as next,
 * and hands clicks to a listener that opens the second step.
 */
package mobi.zalvabex.magiclocker.setupwizard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import mobi.zalvabex.magiclocker.R;

public class SetupWizard1 extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupwizard1);
		final Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setText(R.string.setup_wizard_next);
		
		nextButton.setOnClickListener(new SetupWizard1NextListener(this));
	}
}
