/*
 * Exposes the current lock theme's customization through a content provider on the fixed
 * ThemeCustomization authority. The paths general, shortcut, more, list_options and theme_details
 * map to codes 1–5. query builds MatrixCursor rows from ThemeSettingsManager, ShortcutStore,
 * DataCenter and the theme records, and update writes changes back through the same stores, the
 * clock date formatter and the sound manager. openFile serves theme asset images read-only. The
 * selection string is used as a tag or preference name rather than as SQL. registerReceivers must
 * run before an app shortcut is saved, because it sets the static PackageManager that saveShortcut
 * uses.
 */
package mobi.zalvabex.magiclocker.dao;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.action.AppShortcut;
import mobi.zalvabex.magiclocker.action.SettingShortcut;
import mobi.zalvabex.magiclocker.action.ShortcutItem;
import mobi.zalvabex.magiclocker.action.ShortcutStore;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element2.OptionNode;
import mobi.zalvabex.magiclocker.element2.SettingElement;
import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationUtil;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.theme.ThemeMetadata;
import mobi.zalvabex.magiclocker.h.StorageUtils;

public class ThemeCustomizationProvider extends ContentProvider {
    /**
     * Maps URI paths to the integer codes that query and update switch on; an unmatched URI gets
     * NO_MATCH and falls to their default branch.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Set only by registerReceivers and read by saveShortcut to load activity icons.
     */
    private static PackageManager packageManager;
    /**
     * A single ThemeChangeReceiver instance, created once in the static initializer and registered
     * for all three refresh broadcasts.
     */
    private static BroadcastReceiver refreshReceiver;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("mobi.zalvabex.magiclocker.ThemeCustomization", "general", 1);
        uriMatcher.addURI("mobi.zalvabex.magiclocker.ThemeCustomization", "shortcut", 2);
        uriMatcher.addURI("mobi.zalvabex.magiclocker.ThemeCustomization", "more", 3);
        uriMatcher.addURI("mobi.zalvabex.magiclocker.ThemeCustomization", "list_options", 4);
        uriMatcher.addURI("mobi.zalvabex.magiclocker.ThemeCustomization", "theme_details", 5);
        ThemeCustomizationProvider.refreshReceiver = new ThemeChangeReceiver();
    }

    public ThemeCustomizationProvider() {
        super();
    }

    /**
     * Deletion is not supported: it always reports zero rows, and insert likewise always returns
     * null.
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // No setup happens here; the matcher and receiver are built in the static initializer, and
        // the PackageManager arrives through registerReceivers.
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String tag, final String[] selectionArgs, final String sortOrder) {
        // The selection argument carries a preference tag, not a SQL clause. The preferences are
        // fetched for every URI, though only the general branch reads them.
        final SharedPreferences preferences = ThemeSettingsManager.getPreferences(tag);
        Cursor cursor = null;
        switch(ThemeCustomizationProvider.uriMatcher.match(uri)) {
            case 1:{
                final MagicLockerApplication instance = MagicLockerApplication.getInstance();
                final MatrixCursor matrixCursor = new MatrixCursor(ThemeCustomizationUtil.settingColumns);
                // Booleans are sent as 1 or 0. The row's value order must match
                // ThemeCustomizationUtil.settingColumns, because MatrixCursor assigns values by
                // position.
                final int hasSoundEffect = instance.settingsCache.hasSoundEffect() ? 1 : 0;
                // Sound effects count as enabled when the preference has never been written.
                final int soundEnabled = preferences.getBoolean("prefEnableSoundEffect", true) ? 1 : 0;
                final ClockDateFormatter dateFormatter = instance.getClockDateFormatter();
                matrixCursor.addRow(new Object[] { hasSoundEffect, soundEnabled, dateFormatter.isCustomPatternEnabled() ? 1 : 0, dateFormatter.getPatternIndex(), ThemeSettingsManager.getWallpaperMode(), ThemeSettingsManager.getWallpaperAssignment(), ThemeSettingsManager.hasUserBackground() ? 1 : 0 });
                cursor = matrixCursor;
                break;
            }
            case 2:{
                cursor = queryShortcuts();
                break;
            }
            case 3:{
                cursor = queryThemeSettings();
                break;
            }
            case 4:{
                // selectionArgs[0] is taken as the setting key, so callers of list_options must
                // pass at least one selection argument.
                cursor = queryListOptions(selectionArgs[0]);
                break;
            }
            case 5:{
                final MatrixCursor matrixCursor = new MatrixCursor(ThemeCustomizationUtil.themeColumns);
                cursor = matrixCursor;
                ThemeMetadata metadata = null;
                // With no tag the currently applied theme is described. Otherwise the stored theme
                // record for that tag is looked up, and an unknown tag leaves the cursor with
                // columns but no rows.
                if (tag == null) {
                    metadata = MagicLockerApplication.getInstance().getThemeManager().getTheme();
                }
                else {
                    MagicLockerApplication.getInstance().getThemeDatabaseHelper();
                    final ThemeRecord theme = ThemeDatabaseHelper.getTheme(tag);
                    if (theme != null) {
                        metadata = theme.metadata;
                    }
                }
                if (metadata != null) {
                    // At most one row is added: title, author, version and description.
                    matrixCursor.addRow(new Object[] { metadata.title, metadata.author, metadata.version, metadata.description });
                }
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String prefName, final String[] selectionArgs) {
        // A null selection is rejected before the URI is matched, even for paths that do not use
        // it.
        if (prefName == null) {
            throw new IllegalArgumentException();
        }
        int result = 0;
        switch (ThemeCustomizationProvider.uriMatcher.match(uri)) {
            case 1: {
                final SharedPreferences preferences = ThemeSettingsManager.getPreferences(prefName);
                // Only one change is applied per call, checked in this order: date format, then
                // sound effect, then wallpaper. Any other keys are ignored, but the call still
                // returns 1.
                if (contentValues.containsKey("dateformat_opt_idx")) {
                    final String dateFormatIndex = (String) contentValues.get("dateformat_opt_idx");
                    String datetimeFormat = "";
                    // Index "0" resets to the formatter's default pattern. Indexes "1" to "4"
                    // choose a fixed pattern, e.g. "2" gives "EEEE, d MMMM", so a date prints with
                    // the weekday first and the day before the month. Any other index is saved
                    // together with an empty pattern.
                    if (dateFormatIndex.equalsIgnoreCase("0")) {
                        MagicLockerApplication.getInstance().getClockDateFormatter().resetPattern();
                    }
                    else {
                        if (dateFormatIndex.equalsIgnoreCase("1")) {
                            datetimeFormat = "EEEE, MMMM d";
                        }
                        else if (dateFormatIndex.equalsIgnoreCase("2")) {
                            datetimeFormat = "EEEE, d MMMM";
                        }
                        else if (dateFormatIndex.equalsIgnoreCase("3")) {
                            datetimeFormat = "d MMMM, EEEE";
                        }
                        else if (dateFormatIndex.equalsIgnoreCase("4")) {
                            datetimeFormat = "MMMM d, EEEE";
                        }
                        MagicLockerApplication.getInstance().getClockDateFormatter().savePattern(datetimeFormat, dateFormatIndex);
                    }
                }
                else if (contentValues.containsKey("sound_effect_enabled")) {
                    final boolean soundEnabled = contentValues.getAsBoolean("sound_effect_enabled");
                    preferences.edit().putBoolean("prefEnableSoundEffect", soundEnabled).commit();
                    final MagicLockerApplication instance = MagicLockerApplication.getInstance();
                    // Enabling sound loads the effects from the current theme's assets directory,
                    // and disabling releases them, so the stored flag and the loaded sounds stay
                    // in step.
                    if (soundEnabled) {
                        instance.soundManager.initialize(instance.getThemeManager().getAssetsDir());
                    }
                    else {
                        instance.soundManager.release();
                    }
                }
                else if (contentValues.containsKey("wallpaper_opt_idx")) {
                    final String wallpaperOption = (String) contentValues.get("wallpaper_opt_idx");
                    // The choice is committed before the wallpaper is refreshed, so the refresh
                    // works from the saved assignment.
                    preferences.edit().putString("opt_assign_wallpaper", wallpaperOption).commit();
                    ThemeSettingsManager.refreshWallpaper(wallpaperOption);
                }
                result = 1;
                break;
            }
            case 2: {
                result = saveShortcut(prefName, contentValues);
                break;
            }
            case 3: {
                final String name = contentValues.getAsString("name");
                final String type = contentValues.getAsString("type");
                Object value;
                // The declared type decides how current_value is read: boolean as Boolean, integer
                // and color as Integer, and list, image, font and any unknown type as String.
                if (type.equalsIgnoreCase("boolean")) {
                    value = contentValues.getAsBoolean("current_value");
                }
                else if (type.equalsIgnoreCase("list") || type.equalsIgnoreCase("image")) {
                    value = contentValues.getAsString("current_value");
                }
                else if (type.equalsIgnoreCase("integer")) {
                    value = contentValues.getAsInteger("current_value");
                }
                else if (type.equalsIgnoreCase("color")) {
                    value = contentValues.getAsInteger("current_value");
                }
                else if (type.equalsIgnoreCase("font")) {
                    value = contentValues.getAsString("current_value");
                }
                else {
                    value = contentValues.getAsString("current_value");
                }
                // The typed value is handed to ThemeSettingsManager under the setting's name;
                // result is 1 whatever the type.
                ThemeSettingsManager.setSetting(name, value);
                result = 1;
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        File file = null;
        // The path stays percent-encoded here; hasParentReference decodes it before checking for
        // parent-directory segments.
        String imageName = uri.getEncodedPath();
        // Four path forms are recognised. A path starting with "/" plus the default prefix has
        // both removed, e.g. "/" + prefix + "bg.png" becomes "bg.png". The other three forms are
        // resolved through the setting's default value, the cropping-mask parser and the
        // list-image parser.
        if (imageName.startsWith("/" + ThemeCustomizationUtil.defaultImagePathPrefix())) {
            imageName = imageName.substring(ThemeCustomizationUtil.defaultImagePathPrefix().length() + 1, imageName.length());
        }
        else if (imageName.contains("image_setting") && imageName.contains("image_setting_default")) {
            imageName = ThemeSettingsManager.getDefaultValue(ThemeCustomizationUtil.parseSettingName(imageName));
        }
        else if (imageName.contains("image_setting") && imageName.contains("cropping_mask_file")) {
            imageName = ThemeCustomizationUtil.parseCroppingMaskName(imageName);
        }
        else if (imageName.contains("list_setting") && imageName.contains("list_image_path")) {
            imageName = ThemeCustomizationUtil.parseListImageName(imageName);
        }
        else {
            // Any other path resolves to no name, which ends in FileNotFoundException.
            imageName = null;
        }
        // A name with a ".." segment is never resolved against the theme assets, so it also ends
        // in FileNotFoundException.
        if (imageName != null && !hasParentReference(imageName)) {
            file = MagicLockerApplication.getInstance().getThemeManager().getAssetFile(imageName);
        }
        if (file == null) {
            throw new FileNotFoundException(imageName);
        }
        // Always opened read-only, whatever mode the caller asked for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Percent-decodes the name, splits it on forward or back slashes and reports whether any
     * segment is exactly "..". For example, "a%2F..%2Fb" decodes to "a/../b" and returns true,
     * while "..x/b" returns false.
     */
    private static boolean hasParentReference(final String name) {
        final String decoded = Uri.decode(name);
        for (final String segment : decoded.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one row per shortcut in the store's map order. Title and icon name come from the
     * SettingShortcut stored under the same key, and the label from the item itself. App items
     * also fill package and class name; other items get empty strings there and 0 in the app flag.
     */
    private static Cursor queryShortcuts() {
        final MatrixCursor matrixCursor = new MatrixCursor(ThemeCustomizationUtil.appColumns);
        final ShortcutStore appConfig = MagicLockerApplication.getInstance().appConfig;
        final Map<String, ShortcutItem> items = appConfig.getItems();
        for (final String key : items.keySet()) {
            final SettingShortcut setting = appConfig.getSetting(key);
            final String title = setting.label.format();
            final String iconName = setting.iconName.format();
            final ShortcutItem item = items.get(key);
            final boolean isApp = item instanceof AppShortcut;
            matrixCursor.addRow(new Object[] { item.shortcutKey, isApp ? 1 : 0, item.label.format(), title, iconName, isApp ? ((AppShortcut)item).packageName : "", isApp ? ((AppShortcut)item).className : "" });
        }
        return matrixCursor;
    }

    /**
     * Adds one row for each key in settingKeys, in that list's order, looking each up in
     * settingsByKey; an empty map gives a cursor with no rows. The three extra columns change
     * meaning by type: list with image options gives the image path; image gives mask width,
     * height and cropping type; integer gives min and max; color gives the alpha flag and colour
     * list; font gives default, min and max. A type that matches none of these gets a null current
     * value and null extras.
     */
    private static Cursor queryThemeSettings() {
        final MatrixCursor matrixCursor = new MatrixCursor(ThemeCustomizationUtil.listSettingColumns);
        final List<String> settingKeys = ThemeSettingsManager.settingKeys;
        final TreeMap<String, SettingElement> settingsByKey = ThemeSettingsManager.settingsByKey;
        if (settingsByKey.size() != 0) {
            for (final String key : settingKeys) {
                final SettingElement setting = settingsByKey.get(key);
                Object currentValue = null;
                Object thirdExtra = null;
                Object firstExtra = null;
                Object secondExtra = null;
                Object croppingMask = null;
                if (setting.getType().equalsIgnoreCase("boolean")) {
                    // Boolean settings are reported through the integer getter rather than as a
                    // Boolean.
                    currentValue = DataCenter.getSettingInt(key);
                }
                else if (setting.getType().equalsIgnoreCase("text")) {
                    currentValue = DataCenter.getSettingString(key);
                }
                else if (setting.getType().equalsIgnoreCase("list")) {
                    String settingString;
                    // Integer-valued lists are turned into strings, so a list's current value is
                    // always a string in the cursor.
                    if (setting.getOptionType().equalsIgnoreCase("integer")) {
                        settingString = String.valueOf(DataCenter.getSettingInt(key));
                    }
                    else {
                        settingString = DataCenter.getSettingString(key);
                    }
                    currentValue = settingString;
                    if (setting.getOptionType().equalsIgnoreCase("image")) {
                        firstExtra = setting.getImagePath();
                    }
                }
                else if (setting.getType().equalsIgnoreCase("image")) {
                    currentValue = ThemeSettingsManager.getSettingValue(key, "IMAGE_SETTING_USE_DEFAULT_je72ftg0f");
                    firstExtra = setting.getMaskWidth();
                    secondExtra = setting.getMaskHeight();
                    thirdExtra = setting.getCroppingType();
                    // A "mask" cropping type needs a mask file. Without one the whole query fails,
                    // not just this row; with one, the last column carries a URI that openFile
                    // resolves through the cropping-mask branch.
                    if (thirdExtra != null && thirdExtra.equals("mask")) {
                        final String maskFile = setting.getMaskFile();
                        if (maskFile == null) {
                            throw new IllegalArgumentException("Must have 'mask_file' when the cropping type is 'mask'.");
                        }
                        croppingMask = ThemeCustomizationUtil.buildCroppingMaskUri(maskFile);
                    }
                }
                else if (setting.getType().equalsIgnoreCase("integer")) {
                    currentValue = DataCenter.getSettingInt(key);
                    firstExtra = setting.getMin();
                    secondExtra = setting.getMax();
                }
                else if (setting.getType().equalsIgnoreCase("color")) {
                    currentValue = DataCenter.getSettingInt(key);
                    firstExtra = setting.getAllowAlpha();
                    secondExtra = setting.getColorsList();
                }
                else if (setting.getType().equalsIgnoreCase("font")) {
                    currentValue = DataCenter.getSettingString(key);
                    firstExtra = setting.getDefaultValue();
                    secondExtra = setting.getMin();
                    thirdExtra = setting.getMax();
                }
                matrixCursor.addRow(new Object[] { key, setting.getType(), setting.getTitle(), setting.getSummary(), setting.getGroup(), currentValue, setting.getOptionType(), firstExtra, secondExtra, thirdExtra, croppingMask });
            }
        }
        return matrixCursor;
    }

    /**
     * Adds the options of the list setting named by key as label and value rows, in the order the
     * setting holds them.
     */
    private static Cursor queryListOptions(final String key) {
        final MatrixCursor matrixCursor = new MatrixCursor(ThemeCustomizationUtil.listOptionColumns);
        final List<OptionNode> items = ((SettingElement) ThemeSettingsManager.settingsByKey.get(key)).getItems();
        for (int size = items.size(), i = 0; i < size; ++i) {
            matrixCursor.addRow(new Object[] { items.get(i).getLabel(), items.get(i).getValue() });
        }
        return matrixCursor;
    }

    /**
     * An app shortcut is built from the label, class name and package name, and stored in the
     * slot. Any other shortcut just records the chosen key name in the slot. Both paths return 1.
     */
    private static int saveShortcut(final String slotName, final ContentValues contentValues) {
        final ShortcutStore appConfig = MagicLockerApplication.getInstance().appConfig;
        final boolean isApp = contentValues.getAsBoolean("is_app");
        final String name = contentValues.getAsString("name");
        if (isApp) {
            final AppShortcut appShortcut = new AppShortcut();
            appShortcut.shortcutKey = name;
            appShortcut.label = FormattedText.create(contentValues.getAsString("label"), null);
            appShortcut.className = contentValues.getAsString("app_classname");
            appShortcut.packageName = contentValues.getAsString("app_pakcagename");
            try {
                // A missing activity is only logged, and the shortcut is still stored with no
                // icon. packageManager must already be set by registerReceivers.
                appShortcut.icon = ThemeCustomizationProvider.packageManager.getActivityIcon(new ComponentName(appShortcut.packageName, appShortcut.className));
            }
            catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
            appConfig.updateApp(slotName, appShortcut);
        }
        else {
            appConfig.updateKey(slotName, name);
        }
        return 1;
    }

    /**
     * Registers the shared receiver for three separate actions, then captures the application's
     * PackageManager for saveShortcut. Calling it again registers the same receiver again.
     */
    public static void registerReceivers(final Context context) {
        context.registerReceiver(ThemeCustomizationProvider.refreshReceiver, new IntentFilter("mobi.zalvabex.magiclocker.broadcast.refresh_current_wallpaper"));
        context.registerReceiver(ThemeCustomizationProvider.refreshReceiver, new IntentFilter("mobi.zalvabex.magiclocker.broadcast.userpref_wallpaper_changed"));
        context.registerReceiver(ThemeCustomizationProvider.refreshReceiver, new IntentFilter("mobi.zalvabex.magiclocker.broadcast.reset_current_themes_customization"));
        ThemeCustomizationProvider.packageManager = MagicLockerApplication.getInstance().getPackageManager();
    }

    // Copies the image at the given path into the app's private user wallpaper file.
    static void saveUserWallpaper(final String path) {
        FileInputStream input = null;
        FileOutputStream output = null;
        // IOExceptions are printed and not rethrown, so the caller gets no sign of failure. If the
        // source cannot be opened, nothing is deleted.
        try {
            final MagicLockerApplication application = MagicLockerApplication.getInstance();
            // Opened first, so an unreadable image keeps the current wallpaper.
            input = new FileInputStream(path);
            application.deleteFile("user_perfer_bg.jpg");
            output = application.openFileOutput("user_perfer_bg.jpg", Context.MODE_PRIVATE);
            StorageUtils.copyStream(input, output);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
