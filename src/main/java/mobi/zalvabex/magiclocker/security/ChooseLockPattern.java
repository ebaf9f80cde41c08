/*
 * Receives each finished drawing from the PatternView in onPatternDetected. There it either checks
 * the drawing against the stored pattern or runs the draw-then-repeat steps held in firstPattern.
 * The cancel button is the only view given a click listener here, so any click answers
 * RESULT_CANCELED.
 */
package mobi.zalvabex.magiclocker.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.zalvabex.magiclocker.R;

/**
 * Sets a pattern (extra key_lock_method=pattern): it is drawn twice, stored in LockSettings and
 * answered with RESULT_OK. With confirm_credentials it asks for the current pattern instead and
 * answers RESULT_OK when it matches (PasswordConfirmer).
 */
public class ChooseLockPattern extends Activity implements View.OnClickListener,
		PatternView.OnPatternListener {

	private boolean confirmCurrent;

	/** The first drawing, while the second one is awaited. */
	private String firstPattern = null;

	private TextView headerText;

	private PatternView patternView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_lock_pattern);

		confirmCurrent = getIntent().getBooleanExtra("confirm_credentials", false);

		headerText = (TextView) findViewById(R.id.headerText);
		patternView = (PatternView) findViewById(R.id.pattern_view);
		patternView.setOnPatternListener(this);
		// Vibration follows the stored tactile option.
		patternView.setTactileFeedbackEnabled(LockSettings.isTactileFeedback());
		// A new pattern is always shown while drawn; the current one as the options say.
		patternView.setInStealthMode(confirmCurrent && !LockSettings.isVisiblePattern());
		findViewById(R.id.cancel_button).setOnClickListener(this);

		headerText.setText(confirmCurrent ? R.string.choose_lock_current_header
				: R.string.choose_lock_pattern_header);
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onPatternDetected(String pattern) {
		if (confirmCurrent) {
			// A fresh LockSettings is enough, as checkPattern reads only the stored type and hash.
			// It is false unless the stored lock is a pattern.
			if (new LockSettings().checkPattern(pattern)) {
				setResult(RESULT_OK);
				finish();
			} else {
				// The wrong drawing is marked and left on the view, and the user can draw again.
				patternView.setWrong();
				headerText.setText(R.string.choose_lock_wrong);
			}
		} else if (firstPattern == null) {
			firstPattern = pattern;
			// Cleared so that the repeat is drawn on an empty grid.
			patternView.clearPattern();
			headerText.setText(R.string.choose_lock_confirm_header);
		} else if (firstPattern.equals(pattern)) {
			// Stores MODE_PATTERN with the pattern's hash in one commit, replacing any earlier
			// lock.
			LockSettings.setPattern(pattern);
			setResult(RESULT_OK);
			finish();
		} else {
			// A mismatch stores nothing and starts over from the first drawing.
			firstPattern = null;
			patternView.setWrong();
			headerText.setText(R.string.choose_lock_mismatch);
		}
	}
}
