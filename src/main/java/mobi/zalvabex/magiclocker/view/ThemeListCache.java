/*
 * Holds one lazily loaded, process-wide list of installed themes from the theme manager; its
 * methods are synchronized on the class, so reloads and clears never overlap.
 */
package mobi.zalvabex.magiclocker.view;

import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

public final class ThemeListCache {
	private static List cachedList = null;

	public static synchronized List getThemeList(boolean clean) {
		if (cachedList == null) {
			cachedList = MagicLockerApplication.getInstance().getThemeManager()
					.getInstalledThemes();
		} else if (clean) {
			clearThemeList();
			cachedList = null;
			cachedList = MagicLockerApplication.getInstance().getThemeManager()
					.getInstalledThemes();
		}
		return cachedList;
	}

	public static synchronized void clearThemeList() {
		if (cachedList != null) {
			// Clearing empties the list object that callers already hold, not only the cache's
			// reference to it.
			cachedList.clear();
			cachedList = null;
		}
	}
}
