/*
 * Holds the text size and the bold and italic state, which FontPickerDialogPreference reads back
 * through getTextSize, isBold and isItalic. The checkboxes and the seek bar report to listener
 * objects that are given this editor. Every change of typeface or style goes through
 * updatePreview, which rebuilds the preview's face from the current typeface and the two
 * checkboxes.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Body of the font dialog: bold and italic toggles, a size seek bar from the minimum to the
 * maximum size, and a preview of the text in the chosen font and style.
 */
public class TextStyleEditor extends LinearLayout {

	int textSize;
	TextView preview;
	TextView sizeLabel;
	final CheckBox bold;
	final CheckBox italic;
	/**
	 * The family that the style is applied to; it stays DEFAULT until setTypeface is called.
	 */
	private Typeface typeface = Typeface.DEFAULT;

	public TextStyleEditor(Context context, int size, boolean isBold, boolean isItalic, int minSize, int maxSize) {
		super(context);
		setOrientation(VERTICAL);
		// Clamps into minSize..maxSize: size 50 with 10..40 becomes 40. If maxSize is below
		// minSize, the result is minSize.
		textSize = Math.max(minSize, Math.min(maxSize, size));
		bold = new CheckBox(context);
		bold.setText("B");
		bold.setTypeface(Typeface.DEFAULT_BOLD);
		bold.setChecked(isBold);
		italic = new CheckBox(context);
		italic.setText("I");
		italic.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		italic.setChecked(isItalic);
		LinearLayout toggles = new LinearLayout(context);
		toggles.addView(bold);
		toggles.addView(italic);
		sizeLabel = new TextView(context);
		toggles.addView(sizeLabel);
		addView(toggles);
		SeekBar seekBar = new SeekBar(context);
		// The bar counts from 0, so progress is the size minus minSize: 40 in 10..40 is progress
		// 30. Math.max keeps the maximum from going negative.
		seekBar.setMax(Math.max(0, maxSize - minSize));
		seekBar.setProgress(textSize - minSize);
		addView(seekBar);
		preview = new TextView(context);
		preview.setText("12:45 AaBb");
		addView(preview);
		sizeLabel.setText(String.valueOf(textSize));
		// The size is applied in pixels, not in scaled units.
		preview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		bold.setOnCheckedChangeListener(new PrimaryToggleListener(this));
		italic.setOnCheckedChangeListener(new SecondaryToggleListener(this));
		seekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this, minSize));
		updatePreview();
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		updatePreview();
	}

	void updatePreview() {
		// Combines the flags: both checked gives BOLD | ITALIC, and neither gives NORMAL.
		int style = (bold.isChecked() ? Typeface.BOLD : Typeface.NORMAL) | (italic.isChecked() ? Typeface.ITALIC : Typeface.NORMAL);
		preview.setTypeface(Typeface.create(typeface, style));
	}

	public int getTextSize() {
		return textSize;
	}

	public boolean isBold() {
		return bold.isChecked();
	}

	public boolean isItalic() {
		return italic.isChecked();
	}
}
