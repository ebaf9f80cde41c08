/*
 * Edits a color with four 0-255 seek bars for alpha, red, green and blue, shown under a swatch.
 * setColor and setAlphaSliderEnabled only take effect when called before the dialog view is built,
 * because onCreateDialogView reads them to set up the bars. Every bar move repaints the swatch
 * from pickedColor. OK reports pickedColor and stores it in color when the listener accepts it.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Free color picker: one seek bar per channel (alpha only when enabled) under a swatch of the
 * color. OK reports the ARGB color as an Integer to the change listener.
 */
public class ColorPickerPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private int color = Color.BLACK;
	private boolean alphaSliderEnabled = false;
	/**
	 * Indices 0-3 hold alpha, red, green and blue; the array is null until the dialog view is
	 * built.
	 */
	private SeekBar[] channels;
	private View swatch;

	public ColorPickerPreference(Context context) {
		super(context, null);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setAlphaSliderEnabled(boolean enabled) {
		alphaSliderEnabled = enabled;
	}

	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		swatch = new View(context);
		// The swatch is three times the 16 dp padding tall.
		layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
		// Same order as channels, so values[i] seeds channels[i].
		int[] values = { Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color) };
		channels = new SeekBar[4];
		for (int i = 0; i < 4; i++) {
			channels[i] = new SeekBar(context);
			channels[i].setMax(255);
			channels[i].setProgress(values[i]);
			channels[i].setOnSeekBarChangeListener(this);
			if (i == 0 && !alphaSliderEnabled) {
				// With the alpha bar hidden, its progress is 255 and the user cannot move it, so
				// the picked color is opaque whatever alpha the stored color had.
				channels[i].setProgress(255);
				channels[i].setVisibility(View.GONE);
			}
			layout.addView(channels[i]);
		}
		swatch.setBackgroundColor(pickedColor());
		return layout;
	}

	private int pickedColor() {
		// Reads the four bars back into an ARGB int; for example 255, 255, 0, 0 gives opaque red.
		return Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// channels is null when the dialog view was never built, so there is nothing to read.
		if (positiveResult && channels != null) {
			int picked = pickedColor();
			if (callChangeListener(Integer.valueOf(picked))) {
				color = picked;
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		swatch.setBackgroundColor(pickedColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
