/*
 * Restricts a picker's text field to the picker's accepted characters, then rejects any edit whose
 * resulting text maps, through getSelectedPos, to a position above the picker's max.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

final class RangeNumberKeyListener extends NumberKeyListener {
    final NumberPicker picker;

    RangeNumberKeyListener(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected final char[] getAcceptedChars() {
        return NumberPicker.acceptedChars;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A null from the superclass means the characters pass unchanged, so the raw slice of
        // source is used instead.
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        if (filtered == null) {
            filtered = source.subSequence(start, end);
        }
        String result = new StringBuilder(dest.subSequence(0, dstart)).append(filtered).append(dest.subSequence(dend, dest.length())).toString();
        // An edit that empties the field is accepted as is, and a lone "-" skips the max check so
        // a negative entry can be started.
        if ("".equals(result)) {
            filtered = result;
        } else if (!"-".equals(result) && this.picker.getSelectedPos(result) > this.picker.max) {
            // reject input that would exceed the maximum value
            filtered = "";
        }
        return filtered;
    }
}
