/*
 * Final setup step: reuses the first step's layout with the third step's title and body text, and
 * wires its button to a listener that ends the wizard.
 */
package mobi.zalvabex.magiclocker.setupwizard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import mobi.zalvabex.magiclocker.R;

public class SetupWizard3 extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupwizard1);
		final Button nextButton = (Button) findViewById(R.id.nextButton);
		// The label stays the generic next text even though this is the last step.
		nextButton.setText(R.string.setup_wizard_next);
		
		final TextView wizardText = (TextView) findViewById(R.id.wizard_text);
		wizardText.setText(R.string.setup_wizard3_text);
		
		final TextView setup_title = (TextView) findViewById(R.id.Title);
		setup_title.setText(R.string.setup_wizard3_title);
		
		nextButton.setOnClickListener(new SetupWizard3FinishListener(this));
	}
}
