/*
 * Turns seek bar progress into a text size of baseSize plus progress, applies it to the editor's
 * preview and shows the number in the size label.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.util.TypedValue;
import android.widget.SeekBar;

final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final TextStyleEditor host;
	private final int baseSize;

	TextSizeSeekListener(TextStyleEditor host, int baseSize) {
		this.host = host;
		this.baseSize = baseSize;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// e.g. baseSize 10 at progress 14 stores 24 in the editor's textSize.
		this.host.textSize = this.baseSize + progress;
		// The size is applied in raw pixels, not scaled sp.
		this.host.preview.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.host.textSize);
		this.host.sizeLabel.setText(String.valueOf(this.host.textSize));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
