/*
 * Shows the parsed colors as a single-choice list of swatches and reports a tapped row at once,
 * with no OK button. The constructor fills colors. onPrepareDialogBuilder checks the row equal to
 * color and hands SwatchAdapter and this listener to the dialog. onClick asks the change listener
 * and updates color, which SwatchAdapter also reads to mark the current row.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Picks one color of the theme's colors_list, a list of colors separated by commas, semicolons or
 * spaces as Color.parseColor reads them ("#ff0000, #8000ff00, blue"). The pick is reported as an
 * Integer to the change listener. Not a ListPreference, whose values are Strings.
 */
public class ColorListPreference extends DialogPreference implements DialogInterface.OnClickListener {

	/**
	 * Parsed colors in list order; a row's position indexes into this array.
	 */
	private final int[] colors;
	private int color;

	public ColorListPreference(Context context, String colorsList, int currentColor) {
		super(context, null);
		// Example: " #ff0000, blue ;red" trims and splits into "#ff0000", "blue" and "red". A name
		// that Color.parseColor does not accept makes the constructor throw.
		String[] names = colorsList.trim().split("[,;\\s]+");
		colors = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			colors[i] = Color.parseColor(names[i]);
		}
		color = currentColor;
		setNegativeButtonText(android.R.string.cancel);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// -1 leaves no row checked when the current color is not in the list; if the color appears
		// twice, the last match wins.
		int checked = -1;
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == color) {
				checked = i;
			}
		}
		builder.setSingleChoiceItems(new SwatchAdapter(), checked, this);
		// No positive button: tapping a row is the choice.
		builder.setPositiveButton(null, null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Rows pass indices 0 and up, while the dialog's buttons pass negative constants, which go
		// to DialogPreference.
		if (which >= 0) {
			// A rejected pick keeps the old color, but the dialog still closes.
			if (callChangeListener(Integer.valueOf(colors[which]))) {
				color = colors[which];
			}
			dialog.dismiss();
		} else {
			super.onClick(dialog, which);
		}
	}

	private final class SwatchAdapter extends BaseAdapter {
		public int getCount() {
			return colors.length;
		}

		public Object getItem(int position) {
			return Integer.valueOf(colors[position]);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when it is a TextView, so recycled rows are not created again.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
			int c = colors[position];
			// Converts 16 dp of padding to pixels using the screen density.
			int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			row.setBackgroundColor(c);
			// Dark text on light colors and light text on dark ones keep the label readable.
			boolean light = Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 > 128000;
			// The weights above add up to 1000, so light means a weighted channel mean above 128,
			// and alpha is not counted. Yellow gives 255*886 = 225930 and black text; pure blue
			// gives 29070 and white text.
			row.setTextColor(light ? Color.BLACK : Color.WHITE);
			// %08X prints the ARGB int as eight hex digits, reading a negative int as unsigned, so
			// opaque red prints "#FFFF0000". The check mark tags the current color.
			row.setText(String.format("#%08X", c) + (c == color ? "  \u2713" : ""));
			return row;
		}
	}
}
