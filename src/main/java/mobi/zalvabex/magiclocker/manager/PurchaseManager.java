package mobi.zalvabex.magiclocker.manager;

import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element2.RewardElement;

public final class PurchaseManager {
	PreferenceStore pm = null;
	public List items = new ArrayList();

	/**
	 * Save price preference for an item in a given theme
	 * 
	 * @param el
	 *            The theme item to save a price for
	 */
	public static synchronized void savePrice(RewardElement el) {
		// The item key is the prefix followed by the element's args. The price is stored under
		// that key plus "price".
		String PFX = MagicLockerApplication.getInstance().getThemeManager().getThemePackage();
		String itemKey = PFX + el.getArgs();

		// Put keys on disk
		MagicLockerApplication.getInstance().preferences
				.putLong(itemKey + "price", el.getPrice());
	}

	/**
	 * Marks a single item in a given theme as unlocked
	 * 
	 * @param key
	 *            The key of the item
	 */
	public static synchronized void markUnlocked(String key) {
		MagicLockerApplication.getInstance().preferences
				.putBoolean(key, true);
	}

	/**
	 * Retrieve item status for an item in a given theme
	 * 
	 * @param key
	 *            The theme element/item to retrieve status for
	 */
	public static synchronized Boolean isUnlocked(String key) {
		// A key that was never marked reads as false (locked).
		Boolean ret = MagicLockerApplication.getInstance()
				.preferences.getBoolean(key, false);
		return ret;
	}

	/**
	 * Retrieve Price for an Item
	 * 
	 * @param key
	 *            The theme element/item to retrieve the price for
	 */
	public static synchronized int getPrice(String key) {
		// The caller passes the item key without the suffix, since "price" is appended here. A
		// missing price reads as 0.
		int ret = (int) MagicLockerApplication.getInstance().preferences
				.getLong(key + "price", 0);
		return ret;
	}
}
