/*
 * Creates a fresh NumberPicker each time the dialog opens and reads its value back on OK; current
 * carries the last accepted value to the next opening.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.content.Context;
import android.preference.DialogPreference;
import android.view.View;

/**
 * A preference whose dialog holds a NumberPicker over min..max. OK hands the picked value to the
 * change listener as an Integer and keeps it when the listener accepts it.
 */
public class NumberPickerDialogPreference extends DialogPreference {
	private int current;
	private final int min;
	private final int max;
	private NumberPicker picker;

	public NumberPickerDialogPreference(Context context, int current, int min, int max) {
		super(context, null);
		this.current = current;
		this.min = min;
		this.max = max;
	}

	@Override
	protected View onCreateDialogView() {
		picker = new NumberPicker(getContext());
		picker.setRange(min, max);
		// Must follow setRange, which resets the value to min. A current value outside min..max
		// wraps, so 15 in 0..10 becomes 0.
		picker.setValue(current);
		return picker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && picker != null) {
			// getValue first takes in any number still typed in the field.
			int value = picker.getValue();
			if (callChangeListener(Integer.valueOf(value))) {
				current = value;
			}
		}
	}
}
