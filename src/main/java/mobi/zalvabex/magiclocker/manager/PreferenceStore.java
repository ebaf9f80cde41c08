package mobi.zalvabex.magiclocker.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class implements user preference storage for the app. Preferences are
 * stored in the app's shared preferences, opened in multi-process mode.
 * 
 */
public final class PreferenceStore {
	private Context context = null;

	/**
	 * Opened once here and used for all writes. Reads reopen the file through getPrefs.
	 */
	private SharedPreferences prefs;

	/**
	 * C'tor
	 * 
	 * @param context
	 *            The application context to store preferences for
	 */
	public PreferenceStore(Context context) {
		this.context = context;
		// With MODE_MULTI_PROCESS, Android reloads the file on each getSharedPreferences call if
		// another process changed it on disk. That is why reads reopen it.
		this.prefs = this.context.getSharedPreferences("mobi.zalvabex.magiclocker_preferences",
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Retrieve the instance of the shared preferences.
	 * 
	 * @return The instance of the shared preferences.
	 */
	private SharedPreferences getPrefs() {
		// Must use the same file name as the constructor, or reads and writes would go to
		// different files.
		return this.context.getSharedPreferences("mobi.zalvabex.magiclocker_preferences",
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Retrieve a boolean preference
	 * 
	 * @param key
	 *            The preference key
	 * @param defValue
	 *            A default value to use if the requested key is not found
	 * @return The requested preference value
	 */
	public boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	/**
	 * Sets a boolean preference. Commits on call
	 * 
	 * @param key
	 *            The preference key
	 * @param value
	 *            The value to save
	 */
	public void putBoolean(String key, boolean value) {
		// commit() writes to disk synchronously on the calling thread. Its success result is
		// ignored.
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Retrieve a long preference
	 * 
	 * @param key
	 *            The preference key
	 * @param defValue
	 *            A default value to use if the requested key is not found
	 * @return The requested preference value
	 */
	public long getLong(String key, long defValue) {
		return getPrefs().getLong(key, defValue);
	}

	/**
	 * Sets a long preference. Commits on call
	 * 
	 * @param key
	 *            The preference key
	 * @param value
	 *            The value to save
	 */
	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	/**
	 * Retrieve a int preference
	 * 
	 * @param key
	 *            The preference key
	 * @param defValue
	 *            A default value to use if the requested key is not found
	 * @return The requested preference value
	 */
	public int getInt(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	/**
	 * Sets an int preference. Commits on call
	 * 
	 * @param key
	 *            The preference key
	 * @param value
	 *            The value to save
	 */
	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	/**
	 * Retrieve a string preference
	 * 
	 * @param key
	 *            The preference key
	 * @return The requested preference value or null in case it is not found
	 */
	public String getString(String key) {
		// Returns null, not an empty string, when the key is missing.
		return getPrefs().getString(key, null);
	}

	/**
	 * Sets a string preference. Commits on call
	 * 
	 * @param key
	 *            The preference key
	 * @param value
	 *            The value to save
	 */
	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

}
