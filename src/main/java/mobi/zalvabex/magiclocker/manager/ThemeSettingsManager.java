/*
 * Keeps each theme's settings in a SharedPreferences file named after the theme and mirrors their
 * values into DataCenter as ints or strings; it also owns the wallpaper bitmap and a cache of
 * image-setting bitmaps. Setting elements are registered first, in order; applyTheme then reads
 * every registered key from the theme's file, and setSetting writes one value to both the file and
 * DataCenter. clear drops the registrations, the current theme and the cached bitmaps, so elements
 * must be registered again before the next applyTheme. init sets the context the file-based
 * methods need and registers a local receiver that stores int control values sent through
 * broadcastIntValue in the current theme's file.
 */
package mobi.zalvabex.magiclocker.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;
import mobi.zalvabex.magiclocker.element2.SettingElement;
import mobi.zalvabex.magiclocker.theme.ThemeManager;

public final class ThemeSettingsManager {
	/**
	 * Registration order of setting names, with repeats kept; applyTheme walks this list rather
	 * than the map.
	 */
	public static List settingKeys = new ArrayList();
	/**
	 * Setting elements by name; as a TreeMap it gives applyDefaults name order.
	 */
	public static TreeMap settingsByKey = new TreeMap();
	/**
	 * Set by init; getPreferences, deletePreferences and the user background methods dereference
	 * it, so init must run first.
	 */
	private static Context context;
	/**
	 * Preferences of the current theme; null until applyTheme or getCurrentPreferences sets it,
	 * and null again after clear.
	 */
	private static SharedPreferences prefs;
	private static String currentTheme;
	public static Bitmap wallpaperBitmap = null;
	/**
	 * Read by refreshWallpaper as 0, 1 or 2; usesWallpaper also treats 2 as in use.
	 */
	private static int wallpaperMode = 0;
	private static boolean keepWallpaper = false;
	/**
	 * Decoded image-setting bitmaps by setting name; clear recycles every entry.
	 */
	private static HashMap bitmapCache = new HashMap();

	public static void init(Context context) {
		Log.i("ThemeSettingsManager ", "init");
		ThemeSettingsManager.context = context;
		// Only intents with this action reach ThemeSettingsReceiver, and broadcastIntValue sends
		// exactly this action.
		LocalBroadcastManager.getInstance(context).registerReceiver(new ThemeSettingsReceiver(), new IntentFilter("mobi.zalvabex.magiclocker.persist_theme_control_value_int"));
	}

	public static SharedPreferences getPreferences(String preferencesName) {
		// A private preferences file named by the argument; the other methods pass a theme name
		// here.
		return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	public static synchronized void register(SettingElement settingElement) {
		// Both structures are updated: the map serves lookups by name, the list the order
		// applyTheme uses.
		settingsByKey.put(settingElement.getName(), settingElement);
		settingKeys.add(settingElement.getName());
	}

	/**
	 * Lazily binds prefs to the theme manager's current theme; throws IllegalStateException when no
	 * theme is applied.
	 */
	public static synchronized SharedPreferences getCurrentPreferences() {
		if (prefs == null) {
			// Binding happens once; later theme changes go through applyTheme, which replaces
			// prefs directly.
			currentTheme = MagicLockerApplication.getInstance().getThemeManager().getCurrentThemeName();
			if (currentTheme == null) {
				throw new IllegalStateException("No theme apllied currently.");
			}
			prefs = getPreferences(currentTheme);
		}
		return prefs;
	}

	/**
	 * This never asks the theme manager; currentTheme is set only by applyTheme or
	 * getCurrentPreferences.
	 */
	public static synchronized String getCurrentTheme() {
		if (currentTheme == null) {
			throw new IllegalStateException("No theme apllied currently.");
		}
		return currentTheme;
	}

	public static synchronized void applyTheme(String themeName) throws ManifestFormatException {
		int intValue;
		// The theme is switched before reading, so later getSettingValue and setSetting calls use
		// the same file.
		currentTheme = themeName;
		SharedPreferences themePreferences = getPreferences(themeName);
		prefs = themePreferences;
		// Settings are applied in registration order, each element fetched from the map by its
		// listed name.
		for (Object obj : settingKeys) {
			SettingElement settingElement = (SettingElement) settingsByKey.get(obj);
			String name = settingElement.getName();
			String defaultValue = settingElement.getDefaultValue();
			if (settingElement.getType().equalsIgnoreCase("boolean")) {
				// Boolean defaults are numeric strings; "0" gives false and any other integer
				// true, and DataCenter then receives 1 or 0.
				boolean enabled = themePreferences.getBoolean(name, Integer.valueOf(defaultValue).intValue() != 0);
				DataCenter.setSettingInt((String) obj, enabled ? 1 : 0);
			} else if (settingElement.getType().equalsIgnoreCase("list") && settingElement.getOptionType().equalsIgnoreCase("integer")) {
				try {
					DataCenter.setSettingInt(settingElement.getName(), Integer.valueOf(themePreferences.getString(name, defaultValue)).intValue());
				} catch (NumberFormatException e) {
					throw new ManifestFormatException("Setting", "Invalid default value.");
				}
			} else if (settingElement.getType().equalsIgnoreCase("image")) {
				// Image settings are not pushed into DataCenter; their bitmaps load lazily through
				// getCachedImage.
				continue;
			} else if (settingElement.getType().equalsIgnoreCase("integer")) {
				// The default is parsed before the stored value is read, so a non-numeric default
				// throws even when a stored int exists.
				intValue = Integer.valueOf(defaultValue).intValue();
				DataCenter.setSettingInt((String) obj, themePreferences.getInt(name, intValue));
			} else if (settingElement.getType().equalsIgnoreCase("color")) {
				// e.g. a default of "#FF0000" parses to 0xFFFF0000, used only when no int is
				// stored under the name.
				intValue = themePreferences.getInt((String) obj, Color.parseColor(defaultValue));
				DataCenter.setSettingInt((String) obj, intValue);
			} else if (settingElement.getType().equalsIgnoreCase("font")) {
				defaultValue = themePreferences.getString((String) obj, defaultValue);
				DataCenter.setSettingString((String) obj, defaultValue);
			} else {
				defaultValue = themePreferences.getString(name, defaultValue);
				DataCenter.setSettingString(settingElement.getName(), defaultValue);
			}
		}
	}

	private static Bitmap loadImageSetting(String name) {
		// The cached copy is fetched first so it can be recycled when the setting is gone or falls
		// back to its default.
		Bitmap bitmap = (Bitmap) bitmapCache.get(name);
		SettingElement settingElement = (SettingElement) settingsByKey.get(name);
		if (settingElement == null) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			return null;
		}
		Bitmap loaded;
		// The sentinel comes back when no user image path is stored, which selects the theme asset
		// named by the default value.
		String storedPath = prefs.getString(settingElement.getName(), "IMAGE_SETTING_USE_DEFAULT_je72ftg0f");
		if (storedPath.equals("IMAGE_SETTING_USE_DEFAULT_je72ftg0f")) {
			loaded = MagicLockerApplication.getInstance().getThemeManager().getAssetBitmap(settingElement.getDefaultValue());
			// release the previously cached image
			if (bitmap != null) {
				bitmap.recycle();
				bitmapCache.remove(name);
			}
		} else {
			// A stored value is a file path, decoded straight from disk.
			loaded = BitmapFactory.decodeFile(storedPath);
		}
		// A failed load returns null without caching anything.
		if (loaded == null) {
			return loaded;
		}
		// A successful load replaces the cache entry, so the next getCachedImage returns it
		// directly.
		bitmapCache.put(name, loaded);
		return loaded;
	}

	public static synchronized Bitmap getCachedImage(String name) {
		Bitmap bitmap = (Bitmap) bitmapCache.get(name);
		// Only a cache miss reloads from preferences or assets; a hit is returned as is.
		if (bitmap == null) {
			return loadImageSetting(name);
		}
		return bitmap;
	}

	public static synchronized String getSettingValue(String name, String std) {
		SettingElement settingElement = (SettingElement) settingsByKey.get(name);
		if (settingElement == null) {
			return null;
		}
		// A non-null std replaces the declared default as the fallback; the value is read from
		// prefs, which applyTheme or getCurrentPreferences must have set.
		return std != null ? prefs.getString(settingElement.getName(), std) : prefs.getString(settingElement.getName(), settingElement.getDefaultValue());
	}

	public static synchronized String getDefaultValue(String name) {
		SettingElement settingElement = (SettingElement) settingsByKey.get(name);
		if (settingElement == null) {
			return null;
		}
		return settingElement.getDefaultValue();
	}

	public static synchronized void clear() {
		settingsByKey.clear();
		settingKeys.clear();
		// After this reset getCurrentPreferences asks the theme manager again and getCurrentTheme
		// throws until a theme is applied.
		prefs = null;
		currentTheme = null;
		// Every cached bitmap is recycled before the map is emptied, so bitmaps handed out earlier
		// become unusable.
		for (String str : (Set<String>) bitmapCache.keySet()) {
			Bitmap bitmap = (Bitmap) bitmapCache.get(str);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		bitmapCache.clear();
	}

	public static synchronized void setSetting(String name, Object value) {
		SettingElement settingElement = (SettingElement) settingsByKey.get(name);
		// Unregistered names are ignored; each branch commits synchronously to the current theme's
		// file and, except for images, mirrors the value into DataCenter.
		if (settingElement != null) {
			SharedPreferences preferences = getPreferences(currentTheme);
			String valueStr;
			int valueInt;
			if (settingElement.getType().equalsIgnoreCase("boolean")) {
				// The value's runtime class must match the type: Boolean here, Integer for integer
				// and color, String otherwise, or the cast throws ClassCastException.
				boolean valueBool = ((Boolean) value).booleanValue();
				preferences.edit().putBoolean(name, valueBool).commit();
				DataCenter.setSettingInt(name, valueBool ? 1 : 0);
			} else if (settingElement.getType().equalsIgnoreCase("list") && settingElement.getOptionType().equalsIgnoreCase("integer")) {
				valueStr = (String) value;
				preferences.edit().putString(name, valueStr).commit();
				// The string is saved even when it does not parse; only the DataCenter update is
				// skipped and the exception logged.
				try {
					DataCenter.setSettingInt(name, Integer.valueOf(valueStr).intValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (settingElement.getType().equalsIgnoreCase("image")) {
				String storedPath = preferences.getString(name, "IMAGE_SETTING_USE_DEFAULT_je72ftg0f");
				valueStr = (String) value;
				preferences.edit().putString(name, valueStr).commit();
				// The image reloads only when the path changed, and after the commit, since
				// loadImageSetting reads the path back from prefs.
				if (!valueStr.equals(storedPath)) {
					loadImageSetting(name);
				}
			} else if (settingElement.getType().equalsIgnoreCase("integer")) {
				valueInt = ((Integer) value).intValue();
				preferences.edit().putInt(name, valueInt).commit();
				DataCenter.setSettingInt(name, valueInt);
			} else if (settingElement.getType().equalsIgnoreCase("color")) {
				valueInt = ((Integer) value).intValue();
				preferences.edit().putInt(name, valueInt).commit();
				DataCenter.setSettingInt(name, valueInt);
			} else if (settingElement.getType().equalsIgnoreCase("font")) {
				valueStr = (String) value;
				preferences.edit().putString(name, valueStr).commit();
				DataCenter.setSettingString(name, valueStr);
			} else {
				preferences.edit().putString(name, (String) value).commit();
				DataCenter.setSettingString(name, (String) value);
			}
		}
	}

	public static void applyDefaults() {
		// Pushes every registered element's default into DataCenter and removes its key from the
		// current theme's file, so later reads fall back to defaults.
		SharedPreferences preferences = getPreferences(currentTheme);
		for (SettingElement settingElement : (Collection<SettingElement>) settingsByKey.values()) {
			String defaultValue = settingElement.getDefaultValue();
			if (settingElement.getType().equalsIgnoreCase("boolean")) {
				// The parsed default goes in unchanged, e.g. "1" sets 1, with no boolean
				// normalisation.
				DataCenter.setSettingInt(settingElement.getName(), Integer.valueOf(defaultValue).intValue());
			} else if (settingElement.getType().equalsIgnoreCase("list") && settingElement.getOptionType().equalsIgnoreCase("integer")) {
				DataCenter.setSettingInt(settingElement.getName(), Integer.valueOf(defaultValue).intValue());
			} else if (settingElement.getType().equalsIgnoreCase("image")) {
				String storedPath = preferences.getString(settingElement.getName(), "IMAGE_SETTING_USE_DEFAULT_je72ftg0f");
				// The key is removed before loadImageSetting runs, so the reload finds the
				// sentinel and takes the theme's default asset.
				preferences.edit().remove(settingElement.getName()).commit();
				// a user-picked image is replaced by the default one and its file deleted
				if (!storedPath.equals("IMAGE_SETTING_USE_DEFAULT_je72ftg0f")) {
					loadImageSetting(settingElement.getName());
					new File(storedPath).delete();
				}
			} else if (settingElement.getType().equalsIgnoreCase("integer")) {
				DataCenter.setSettingInt(settingElement.getName(), Integer.valueOf(defaultValue).intValue());
			} else if (settingElement.getType().equalsIgnoreCase("color")) {
				DataCenter.setSettingInt(settingElement.getName(), Color.parseColor(defaultValue));
			} else {
				DataCenter.setSettingString(settingElement.getName(), defaultValue);
			}
			// For non-image types this is where the stored override is dropped; for images the key
			// is already gone.
			preferences.edit().remove(settingElement.getName()).commit();
		}
	}

	public static synchronized void deletePreferences(String themeName) {
		// Clears through the preferences API first, then deletes the backing XML and its .bak
		// copy, e.g. theme "Neon" maps to shared_prefs/Neon.xml under the package's data
		// directory.
		getPreferences(themeName).edit().clear().commit();
		StringBuffer buffer = new StringBuffer();
		buffer.append("/data/data/").append(context.getPackageName()).append("/shared_prefs/").append(themeName);
		File file = new File(buffer.toString() + ".xml");
		if (file.exists()) {
			file.delete();
		}
		file = new File(buffer.toString() + ".bak");
		if (file.exists()) {
			file.delete();
		}
	}

	private static Bitmap loadUserBackground() {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			// Returns null when the file is missing, fails to open or cannot be decoded; finally
			// closes the stream whenever it was opened.
			File file = new File(context.getFilesDir(), "user_perfer_bg.jpg");
			if (!file.exists()) {
				return bitmap;
			}
			inputStream = new FileInputStream(file);
			Bitmap decoded = BitmapFactory.decodeStream(inputStream);
			if (decoded != null) {
				// the background is always delivered at 480x800
				bitmap = decoded.getWidth() == 480 && decoded.getHeight() == 800 ? decoded : Bitmap.createScaledBitmap(decoded, 480, 800, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public static boolean hasUserBackground() {
		// Checks only that the file exists, not that it decodes.
		return new File(context.getFilesDir(), "user_perfer_bg.jpg").exists();
	}

	public static String getWallpaperAssignment() {
		// Before any theme is applied, or after clear, the assignment reads as "0".
		if (prefs != null) {
			return prefs.getString("opt_assign_wallpaper", "0");
		}
		return "0";
	}

	public static boolean usesWallpaper() {
		// An assignment of 1 counts here whatever the mode; a non-numeric stored assignment makes
		// parseInt throw.
		return wallpaperMode == 2 || Integer.parseInt(getWallpaperAssignment()) == 1;
	}

	public static int getWallpaperMode() {
		return wallpaperMode;
	}

	/**
	 * Mode 1 also marks the theme customizable.
	 */
	public static void setWallpaperMode(int wallpaperMode, boolean keepWallpaper) {
		// The mode is only stored; the wallpaper changes on the next refreshWallpaper call.
		ThemeSettingsManager.wallpaperMode = wallpaperMode;
		ThemeSettingsManager.keepWallpaper = keepWallpaper;
		if (ThemeSettingsManager.wallpaperMode == 1) {
			MagicLockerApplication.getInstance().settingsCache.markCustomizable();
		}
	}

	/**
	 * Recycles the previous bitmaps first, then picks a source: mode 0 takes the theme's wallpaper
	 * unless keepWallpaper is set, mode 1 follows the assignment, and mode 2 leaves none.
	 */
	public static void refreshWallpaper(String wpAssign) {
		if (wallpaperBitmap != null) {
			// Any reference to the old wallpaperBitmap held elsewhere is unusable after this.
			wallpaperBitmap.recycle();
			wallpaperBitmap = null;
		}
		ThemeManager themeManager = MagicLockerApplication.getInstance().getThemeManager();
		themeManager.recycleWallpaper();
		int assignment;
		switch (wallpaperMode) {
			case 0:
				if (!keepWallpaper) {
					wallpaperBitmap = themeManager.getWallpaper();
				}
				break;
			case 1:
				// an explicit assignment overrides the stored one
				assignment = Integer.parseInt(getWallpaperAssignment());
				if (wpAssign != null) {
					// e.g. wpAssign "2" loads the user background even when the stored assignment
					// is "0".
					assignment = Integer.parseInt(wpAssign);
				}
				// Assignment 0 takes the theme's wallpaper unless keepWallpaper is set, 1 clears
				// it, and 2 loads the user background; other values leave wallpaperBitmap null.
				switch (assignment) {
					case 0:
						if (!keepWallpaper) {
							wallpaperBitmap = themeManager.getWallpaper();
						}
						break;
					case 1:
						wallpaperBitmap = null;
						break;
					case 2:
						wallpaperBitmap = loadUserBackground();
						break;
					default:
						break;
				}
				break;
			case 2:
				wallpaperBitmap = null;
				break;
			default:
				break;
		}
	}

	/**
	 * The value is not written here; the receiver registered in init commits it once
	 * LocalBroadcastManager delivers the intent asynchronously.
	 */
	public static void broadcastIntValue(String key, int value) {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent("mobi.zalvabex.magiclocker.persist_theme_control_value_int");
		intent.putExtra("persist_theme_control_value_int.extra_name", key);
		intent.putExtra("persist_theme_control_value_int.extra_value_int", value);
		broadcastManager.sendBroadcast(intent);
	}

	public static int getIntValue(String name, int defaultValue) {
		// Reads under DataCenter.controlKey(name), the same mapping the receiver uses when storing
		// the value.
		return getCurrentPreferences().getInt(DataCenter.controlKey(name), defaultValue);
	}

	/**
	 * Stores each broadcast control value as an int under its control key in the current theme's
	 * file; a missing value extra stores 0.
	 */
	public static class ThemeSettingsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("mobi.zalvabex.magiclocker.persist_theme_control_value_int")) {
				String name = intent.getStringExtra("persist_theme_control_value_int.extra_name");
				int value = intent.getIntExtra("persist_theme_control_value_int.extra_value_int", 0);
				String realName = DataCenter.controlKey(name);
				// getCurrentPreferences throws IllegalStateException here when no theme is
				// applied.
				ThemeSettingsManager.getCurrentPreferences().edit().putInt(realName, value).commit();
			}
		}
	}
}
