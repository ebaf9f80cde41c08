/*
 * One screen that works in two modes chosen by the intent: confirming the current secret, or
 * setting a new one. Next and the keyboard's editor action both go to handleNext. handleNext
 * clears the field, then either checks the entry against LockSettings or moves through the
 * enter-then-repeat steps held in firstEntry. Cancel answers RESULT_CANCELED.
 */
package mobi.zalvabex.magiclocker.security;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mobi.zalvabex.magiclocker.R;

/**
 * Sets a PIN or password (extra mobi.zalvabex.magiclocker.password_type): it is entered twice,
 * stored in LockSettings and answered with RESULT_OK. With confirm_credentials it asks for the
 * current one instead and answers RESULT_OK when it matches (PasswordConfirmer).
 */
public class ChooseLockPassword extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private int passwordType;

	private boolean confirmCurrent;

	/** The first entry, while the second one is awaited. */
	private String firstEntry = null;

	private TextView headerText;

	private EditText passwordEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_lock_password);

		// Without the extra, the entry is treated as a password rather than a PIN; the same type
		// is stored with the new secret.
		passwordType = getIntent().getIntExtra("mobi.zalvabex.magiclocker.password_type",
				LockSettings.MODE_PASSWORD);
		confirmCurrent = getIntent().getBooleanExtra("confirm_credentials", false);

		headerText = (TextView) findViewById(R.id.headerText);
		passwordEntry = (EditText) findViewById(R.id.password_entry);
		// A PIN gets a numeric keyboard and a password a text keyboard; both hide the typed
		// characters.
		passwordEntry.setInputType(isPin()
				? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEntry.setOnEditorActionListener(this);
		findViewById(R.id.next_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);

		headerText.setText(confirmCurrent ? R.string.choose_lock_current_header
				: isPin() ? R.string.choose_lock_pin_header : R.string.choose_lock_password_header);
	}

	private boolean isPin() {
		return passwordType == LockSettings.MODE_PIN;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_button) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			handleNext();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		handleNext();
		// Every editor action, whatever its id, counts as Next and is consumed.
		return true;
	}

	private void handleNext() {
		String entry = passwordEntry.getText().toString();
		if (entry.length() == 0) {
			// An empty entry is ignored and changes no state.
			return;
		}
		// The field is cleared before checking, so every attempt and the repeat start from an
		// empty field.
		passwordEntry.setText("");
		if (confirmCurrent) {
			// A fresh LockSettings is enough because checking reads only the stored type and hash;
			// its failed-attempt count starts at zero and is not updated here. A stored pattern
			// never matches, since checkPassword needs a PIN or password type.
			if (new LockSettings().checkPassword(entry)) {
				setResult(RESULT_OK);
				finish();
			} else {
				headerText.setText(R.string.choose_lock_wrong);
			}
		} else if (firstEntry == null) {
			firstEntry = entry;
			headerText.setText(R.string.choose_lock_confirm_header);
		} else if (firstEntry.equals(entry)) {
			// Stores the hash together with passwordType, replacing any earlier lock.
			LockSettings.setPassword(entry, passwordType);
			setResult(RESULT_OK);
			finish();
		} else {
			// A mismatch stores nothing and starts over from the first entry.
			firstEntry = null;
			headerText.setText(R.string.choose_lock_mismatch);
		}
	}
}
