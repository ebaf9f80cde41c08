/*
 * Redraws the text style editor's preview whenever the attached button is toggled, whatever its
 * new state.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.widget.CompoundButton;

final class PrimaryToggleListener implements CompoundButton.OnCheckedChangeListener {
	final TextStyleEditor host;

	PrimaryToggleListener(TextStyleEditor host) {
		this.host = host;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.host.updatePreview();
	}
}
