/*
 * Like the primary toggle listener, makes the text style editor redraw its preview on any check
 * change.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.widget.CompoundButton;

final class SecondaryToggleListener implements CompoundButton.OnCheckedChangeListener {
	final TextStyleEditor host;

	SecondaryToggleListener(TextStyleEditor host) {
		this.host = host;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.host.updatePreview();
	}
}
