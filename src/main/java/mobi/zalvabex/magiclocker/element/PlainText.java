/*
 * Text without placeholders; format returns the stored string unchanged.
 */
package mobi.zalvabex.magiclocker.element;

public final class PlainText extends FormattedText {
	protected PlainText(String orin) {
		super(orin);
	}
	
	@Override
	public final String format() {
		return value;
	}
}
