/*
 * Shows a clock's AM or PM marker in one TextView, applying the typeface only when one is given.
 */
package mobi.zalvabex.magiclocker.view;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormatSymbols;

import mobi.zalvabex.magiclocker.R;

final class AmPmView {
	private TextView amPmView;
	private String amString;
	private String pmString;

	AmPmView(View view, Typeface typeface) {
		this.amPmView = (TextView) view.findViewById(R.id.am_pm);
		if (typeface != null) {
			this.amPmView.setTypeface(typeface);
		}

		// The marker strings come from the default locale once, at construction, with index 0 as
		// AM and 1 as PM, so a later locale change is not picked up here.
		String[] ampms = new DateFormatSymbols().getAmPmStrings();
		this.amString = ampms[0];
		this.pmString = ampms[1];
	}

	final void setVisible(boolean visible) {
		// GONE also frees the view's layout space, unlike INVISIBLE.
		this.amPmView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	final void setAmOrPm(boolean isAm) {
		this.amPmView.setText(isAm ? this.amString : this.pmString);
	}
}
