/*
 * Second setup step: shows the first step's layout with this step's title and body text, and its
 * button opens the third step.
 */
package mobi.zalvabex.magiclocker.setupwizard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import mobi.zalvabex.magiclocker.R;

public class SetupWizard2 extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the first step's layout, so the button, text and title ids looked up below must
		// exist there.
		setContentView(R.layout.setupwizard1);
		final Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setText(R.string.setup_wizard_next);
		
		final TextView wizardText = (TextView) findViewById(R.id.wizard_text);
		wizardText.setText(R.string.setup_wizard2_text);
		
		final TextView setup_title = (TextView) findViewById(R.id.Title);
		setup_title.setText(R.string.setup_wizard2_title);
		
		nextButton.setOnClickListener(new SetupWizard2NextListener(this));
	}
}
