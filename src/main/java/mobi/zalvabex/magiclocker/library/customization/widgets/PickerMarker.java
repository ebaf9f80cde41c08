/*
 * Declares no methods; implementing it only tags a type.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

public interface PickerMarker {
}
