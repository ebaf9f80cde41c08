/*
 * Steps the picker's value by one per tick while its increment or decrement flag is set, reposting
 * itself on the picker's view.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

final class AutoScrollRunnable implements Runnable {
	final NumberPicker picker;

	AutoScrollRunnable(NumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public final void run() {
		// Increment wins if both flags are set; with neither set nothing is reposted, so the
		// repeat ends.
		if (this.picker.increment) {
			this.picker.setValue(this.picker.value + 1);
			this.picker.view.postDelayed(this, this.picker.delayMillis);
		} else if (this.picker.decrement) {
			this.picker.setValue(this.picker.value - 1);
			this.picker.view.postDelayed(this, this.picker.delayMillis);
		}
	}
}
