/*
 * Turns an int value into display text, as TwoDigitFormatter does with padding.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

public interface ValueFormatter {
    String formatValue(int value);
}
