/*
 * Receives a changed setting's key and int value, plus persist and notify flags.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

public interface SettingChangeCallback {
	void onSettingChanged(String key, int value, boolean persist, boolean notify);
}
