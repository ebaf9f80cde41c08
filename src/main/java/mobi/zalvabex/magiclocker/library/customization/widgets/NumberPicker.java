/*
 * Keeps value within min..max and shows it in the field. Typed text is taken in only by readText,
 * which getValue and both buttons call first, so a typed number is the base of every step. A short
 * click steps once through setValue, which wraps. A long click sets increment or decrement and
 * posts autoScroll, and onTouch clears both flags when the finger lifts.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A "-" button, a number field and a "+" button. The value stays within min..max and wraps around
 * at both ends; a held button repeats every delayMillis (AutoScrollRunnable). The field accepts
 * digits up to max (RangeNumberKeyListener); nothing sets displayedValues, which DisplayedValuesFilter
 * reads.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {

	static final char[] acceptedChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-' };

	/**
	 * Direction flags for the repeating step; at most one is true, and both become false once the
	 * button is released.
	 */
	boolean increment;
	boolean decrement;
	int value;
	int min;
	int max;
	long delayMillis = 300;
	String[] displayedValues;
	InputFilter inputFilter;
	View view;

	private final EditText text;
	private final Button decrementButton;
	private final Button incrementButton;
	private final AutoScrollRunnable autoScroll = new AutoScrollRunnable(this);

	public NumberPicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The view that the repeating step is posted to.
		view = this;
		inputFilter = new RangeNumberKeyListener(this);

		decrementButton = new Button(context);
		decrementButton.setText("-");
		text = new EditText(context);
		text.setGravity(Gravity.CENTER);
		text.setMinEms(3);
		text.setSingleLine(true);
		text.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		text.setFilters(new InputFilter[] { new DisplayedValuesFilter(this) });
		incrementButton = new Button(context);
		incrementButton.setText("+");

		for (Button button : new Button[] { decrementButton, incrementButton }) {
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setOnTouchListener(this);
		}
		addView(decrementButton);
		addView(text);
		addView(incrementButton);
		// Starts with the range 0..0, so value is 0 and the field shows "0" until setRange is
		// called.
		setRange(0, 0);
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		// Setting a range always resets the value to min, so setValue must come afterwards.
		setValue(min);
	}

	public void setValue(int newValue) {
		// Wraps to the opposite end rather than by the overshoot: with 1..12, setValue(13) and
		// setValue(20) both give 1, and setValue(0) gives 12.
		if (newValue > max) {
			newValue = min;
		} else if (newValue < min) {
			newValue = max;
		}
		value = newValue;
		updateText();
	}

	/** The value, after taking in what was typed into the field. */
	public int getValue() {
		readText();
		return value;
	}

	int getSelectedPos(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			// Text that is not an integer, such as "-", counts as min.
			return min;
		}
	}

	private void readText() {
		String typed = text.getText().toString();
		if (typed.length() != 0) {
			int pos = getSelectedPos(typed);
			// An out-of-range number is dropped and the old value kept, and so is an empty field;
			// either way the field is rewritten to show value.
			if (pos >= min && pos <= max) {
				value = pos;
			}
		}
		updateText();
	}

	private void updateText() {
		String shown = String.valueOf(value);
		text.setText(shown);
		// Puts the cursor after the last digit.
		text.setSelection(shown.length());
	}

	@Override
	public void onClick(View v) {
		readText();
		// Typed text is taken in first: with value 5 and "9" typed, "+" gives 10.
		setValue(v == incrementButton ? value + 1 : value - 1);
	}

	@Override
	public boolean onLongClick(View v) {
		readText();
		text.clearFocus();
		increment = v == incrementButton;
		decrement = v == decrementButton;
		view.post(autoScroll);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			increment = false;
			decrement = false;
		}
		// Returning false lets the click and long-click listeners still receive the touch.
		return false;
	}
}
