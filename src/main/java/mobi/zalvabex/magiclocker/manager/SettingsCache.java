/*
 * Two flags that are set while a theme starts and read afterwards. Every method is synchronized on
 * the instance, so calls from different threads see each other's writes.
 */
package mobi.zalvabex.magiclocker.manager;

/**
 * What the applied theme offers, collected while its elements start: sound effects (a sound
 * element), and whether the user can customise it (settings, shortcuts, wallpaper choice or date
 * format). Cleared before each theme load.
 */
public final class SettingsCache {
	private boolean soundEnabled = false;
	private boolean customizable = false;

	public synchronized void clear() {
		soundEnabled = false;
		customizable = false;
	}

	public synchronized void enableSound() {
		soundEnabled = true;
	}

	public synchronized boolean hasSoundEffect() {
		return soundEnabled;
	}

	/**
	 * Marks the theme customizable (wallpaper choice, shortcuts, custom date format).
	 */
	public synchronized void markCustomizable() {
		customizable = true;
	}

	public synchronized boolean isCustomizable() {
		// Also true when ThemeSettingsManager.settingKeys is not empty. That check is made at each
		// call, and clear() does not reset it.
		return customizable || !ThemeSettingsManager.settingKeys.isEmpty();
	}
}
