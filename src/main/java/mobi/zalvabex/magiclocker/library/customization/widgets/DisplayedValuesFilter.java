/*
 * Filters edits to a picker's text field: with displayed values present, an edit passes only if
 * the resulting text case-insensitively starts one of them; otherwise the picker's inputFilter
 * decides.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.text.InputFilter;
import android.text.Spanned;

final class DisplayedValuesFilter implements InputFilter {
    final NumberPicker picker;

    DisplayedValuesFilter(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (this.picker.displayedValues != null) {
            String filtered = String.valueOf(source.subSequence(start, end));
            // Builds the whole text the field would hold after the edit, lowercased; e.g. with
            // values "Low" and "High", typing "h" into an empty field gives "h", which starts
            // "high" and is kept.
            String result = new StringBuilder(dest.subSequence(0, dstart)).append(filtered).append(dest.subSequence(dend, dest.length())).toString().toLowerCase();
            String[] displayedValues = this.picker.displayedValues;
            int length = displayedValues.length;
            // accept the input only if it is a prefix of one of the displayed values
            for (int i = 0; i < length; i++) {
                if (displayedValues[i].toLowerCase().startsWith(result)) {
                    return filtered;
                }
            }
            // The empty replacement drops the typed characters and leaves the field as it was.
            return "";
        } else {
            return this.picker.inputFilter.filter(source, start, end, dest, dstart, dend);
        }
    }
}
