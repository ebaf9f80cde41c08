/*
 * Keeps one process-wide, lazily loaded list from the application's theme loader; both methods are
 * synchronized on the class, so loading and clearing never interleave.
 */
package mobi.zalvabex.magiclocker.view;

import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

public final class AppListCache {
	private static List cachedList = null;

	public static synchronized List getAppList(boolean clean) {
		if (cachedList == null) {
			cachedList = MagicLockerApplication.getInstance()
					.getThemeLoader().loadThemes();
		} else if (clean) {
			// With clean set, an existing list is emptied and reloaded; the first call loads
			// whatever clean is.
			clearAppList();
			cachedList = null;
			cachedList = MagicLockerApplication.getInstance()
					.getThemeLoader().loadThemes();
		}
		return cachedList;
	}

	public static synchronized void clearAppList() {
		// clear() empties the very list that earlier callers received, so their references become
		// empty too.
		if (cachedList != null) {
			cachedList.clear();
			cachedList = null;
		}
	}
}
