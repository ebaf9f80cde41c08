/*
 * Formats an int zero-padded to at least two digits, reusing one builder, Formatter and argument
 * array across calls.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import java.util.Formatter;

final class TwoDigitFormatter implements ValueFormatter {
	final StringBuilder builder;
	final Formatter formatter;
	final Object[] formatArgs;

	TwoDigitFormatter() {
		this.builder = new StringBuilder();
		this.formatter = new Formatter(this.builder);
		this.formatArgs = new Object[1];
	}

	@Override
	public final String formatValue(int value) {
		this.formatArgs[0] = Integer.valueOf(value);
		// Clearing the shared builder first keeps earlier output from piling up; e.g. 7 gives "07"
		// and 123 gives "123".
		this.builder.delete(0, this.builder.length());
		this.formatter.format("%02d", this.formatArgs);
		return this.formatter.toString();
	}
}
