/*
 * Builds and keeps a preference screen for customizing the in-use lock-screen theme: theme title
 * and author, wallpaper source, date format, sound effect, shortcuts, and the theme's own
 * settings. On each resume it checks whether a theme is loaded. When the in-use theme file has
 * changed, every section is rebuilt from ThemeSettingsManager, the application's shortcut store
 * and the clock formatter. When no theme is loaded, each section is disabled or replaced by a
 * placeholder. Changes to the fixed preferences come back through onPreferenceChange and
 * onPreferenceClick, and picking a wallpaper or a setting image runs as a chain of activity
 * results under request codes 1, 2 and 3.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.element2.OptionNode;
import mobi.zalvabex.magiclocker.element2.SettingElement;
import mobi.zalvabex.magiclocker.dao.ClockDateFormatter;
import mobi.zalvabex.magiclocker.dao.ShortcutListAdapter;
import mobi.zalvabex.magiclocker.library.customization.ThemeImageCroppingActivity;
import mobi.zalvabex.magiclocker.library.customization.widgets.ColorListPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.ColorPickerPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.FontPickerDialogPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.NumberPickerDialogPreference;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.action.AppShortcut;
import mobi.zalvabex.magiclocker.action.SettingShortcut;
import mobi.zalvabex.magiclocker.action.ShortcutItem;
import mobi.zalvabex.magiclocker.action.ShortcutStore;
import mobi.zalvabex.magiclocker.theme.ThemeManager;
import mobi.zalvabex.magiclocker.theme.ThemeMetadata;
import mobi.zalvabex.magiclocker.h.StorageUtils;

/**
 * 个性化设置。
 * 
 * 包含：主题信息、壁纸、日期格式、音效、快捷方式（Shortcuts），
 * 以及主题自定义设置（"More"栏目及按group创建的栏目）。
 */
public class CustomizationSetting extends PreferenceActivity implements
        DialogInterface.OnClickListener, Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Key of the shortcut preference the shortcut dialog acts on. onClick looks it up with
     * findPreference, so it must name an IconPreference on this screen before a dialog button is
     * handled.
     */
    String currentKey;

    private Preference themeInfoPreference;
    private ListPreference wallpaperListPreference;
    private ListPreference dateFormatPreference;
    
    private PreferenceCategory shortcutCategory;
    private CheckBoxPreference soundEffectPreference;
    
    private Preference userWallpaperPreference;
    
    private PreferenceCategory moreCategory;
    /**
     * Name of the theme file the screen was last built for; empty means not built. onResume
     * compares against it so the sections are rebuilt only when the in-use theme changes.
     */
    private String themeName = "";
    /**
     * Preferences of the current theme, read by updateSoundEffect. They are refreshed in onResume
     * before any update runs with set true.
     */
    private SharedPreferences themePrefs;

    private ThemeMetadata themeInfo;
    /**
     * Source of the apps offered in the shortcut dialog. onClick takes the AppShortcut at the
     * clicked index for every index except 0, which means remove.
     */
    ShortcutListAdapter shortcutAdapter;

    List items = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the fixed layout first. Every findPreference below needs its key in that
        // layout, and each cast needs the matching preference type.
        addPreferencesFromResource(R.xml.customization);
        
        themeInfoPreference = this.findPreference("theme_customization_info");
        themeInfoPreference.setOnPreferenceClickListener(this);
        
        dateFormatPreference = (ListPreference) this.findPreference("opt_assign_dateformat");
        dateFormatPreference.setOnPreferenceChangeListener(this);

        shortcutCategory = (PreferenceCategory) this.findPreference("theme_customization_section_shortcut");
        
        soundEffectPreference = (CheckBoxPreference)findPreference("prefEnableSoundEffect");
        soundEffectPreference.setOnPreferenceChangeListener(this);
        
        wallpaperListPreference = (ListPreference) this.findPreference("opt_assign_wallpaper");
        wallpaperListPreference.setOnPreferenceChangeListener(this);
        
        userWallpaperPreference = (Preference) this.findPreference("prefWallpaperUserPref");
        userWallpaperPreference.setOnPreferenceClickListener(this);
        
        moreCategory = (PreferenceCategory) this.findPreference("theme_customization_section_more");
        
        progressDialog = new ProgressDialog(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Only LOAD_STATE_LOADED from the inter-process mediator counts as set; any other state
        // takes the disabled path.
        boolean set = MagicLockerApplication.interProcessMediator.getThemeLoadState() == ThemeManager.LOAD_STATE_LOADED;
        if (set) {
            // 这时就要更新
            String themeName = MagicLockerApplication.interProcessMediator
                    .getInUseThemeFileName();
            // 而且只有当theme有变化的时候才需要更新
            if (!this.themeName.equals(themeName)) {

                this.themeName = themeName;
                // Theme preferences and metadata are cached before the updates because
                // updateSoundEffect reads themePrefs and updateThemeInfo reads themeInfo.
                this.themePrefs = ThemeSettingsManager.getCurrentPreferences();
                this.themeInfo = MagicLockerApplication.getInstance()
                        .getThemeManager().getTheme();

                // Each update refreshes or rebuilds only its own section. Passing true shows the
                // theme's content where the theme supports it.
                this.updateWallpaper(true);
                this.updateThemeInfo(true);
                this.updateShortcuts(true);
                this.updateSoundEffect(true);
                this.updateDateFormat(true);
                this.updateCustomSettings(true);
            }
            // load shared preferences
            PreferenceManager prefMgr = this.getPreferenceManager();
            // Points the screen's preference storage at the current theme's file in private mode.
            // This runs on every resume while a theme is loaded, even when nothing was rebuilt.
            prefMgr.setSharedPreferencesName(ThemeSettingsManager
                    .getCurrentTheme());
            prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);
        } else {
            // Forget the theme, so the next resume with a loaded theme (even the same one) updates.
            this.themeName = "";
            this.updateWallpaper(false);
            this.updateThemeInfo(false);
            this.updateShortcuts(false);
            this.updateSoundEffect(false);
            this.updateDateFormat(false);
            this.updateCustomSettings(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * With set true, the check box is enabled only when the mediator reports that the theme has
     * sound effects. Its state then comes from themePrefs and defaults to checked when the key is
     * absent. With set false the box is only disabled; its checked state and summary are left as
     * they were.
     */
    private void updateSoundEffect(boolean set){
        if (set) {
            if (MagicLockerApplication.interProcessMediator.hasSoundEffect()) {
                soundEffectPreference.setEnabled(true);
                soundEffectPreference.setSummary(getString(R.string.op_sound_effect_desc));
                boolean isSoundEffectEnabled = themePrefs.getBoolean("prefEnableSoundEffect", true);
                soundEffectPreference.setChecked(isSoundEffectEnabled);
            }else{
                //音效不可用
                soundEffectPreference.setEnabled(false);
                soundEffectPreference.setSummary(getString(R.string.op_sound_effect_desc_without_sound));
            }
            
        } else {
            findPreference("prefEnableSoundEffect").setEnabled(false);
            
        }    
    }
    
    /**
     * When set is true and the clock formatter allows a custom pattern, the list is enabled, shows
     * the formatter's current date text and selects the formatter's stored pattern index.
     * Otherwise the list is disabled, and only the set case explains why in the summary.
     */
    private void updateDateFormat(boolean set){
        if (set ) {
            //Date format
            ClockDateFormatter dateFormatter = MagicLockerApplication.getInstance().getClockDateFormatter();
            if (dateFormatter.isCustomPatternEnabled()) {
                dateFormatPreference.setEnabled(true);
                dateFormatPreference.setSummary(dateFormatter.getDateText());
                dateFormatPreference.setValueIndex(dateFormatter.getPatternIndex());
            } else {
                dateFormatPreference.setEnabled(false);
                dateFormatPreference
                        .setSummary(getString(R.string.op_theme_dont_support_dateformat));
            }
            
        } else {
            dateFormatPreference.setEnabled(false);
            
        }    
    }

    /**
     * With set true, themeInfo must already be assigned, as onResume does first. The summary then
     * reads "<author label><author> - <version label><version>". With set false, both title and
     * summary fall back to the default-wallpaper string resource.
     */
    private void updateThemeInfo(boolean set) {

        if (set) {
            ThemeMetadata theme = themeInfo;
            this.themeInfoPreference.setTitle(theme.title);

            StringBuffer info = new StringBuffer();
            info.append(this.getString(R.string.theme_author)).append(theme.author)
                    .append(" - ").append(this.getString(R.string.theme_version))
                    .append(theme.version);
            this.themeInfoPreference.setSummary(info);

        } else {
            this.themeInfoPreference.setTitle(R.string.op_theme_wallpaper_default_desc);
            this.themeInfoPreference.setSummary(R.string.op_theme_wallpaper_default_desc);
        }
        return;
    }

    /**
     * Wallpaper values "0", "1" and "2" select the theme's default, the system and the user's own
     * wallpaper.
     */
    private void updateWallpaper(boolean set) {
        if (set) {
            this.wallpaperListPreference.setValue(ThemeSettingsManager
                    .getWallpaperAssignment());
            // The user wallpaper entry starts disabled. It is re-enabled only when the theme
            // supports wallpapers and the stored value is "2". Its summary still tells whether a
            // user background exists.
            this.userWallpaperPreference.setEnabled(false);
            if (ThemeSettingsManager.hasUserBackground()) {
               this.userWallpaperPreference.setSummary(R.string.op_enable_user_perfer_pic_desc);
            } else {
                this.userWallpaperPreference.setSummary(R.string.op_no_indicate_separate_wallpaper);
            }
            
            // 0: 主题不支持壁纸
            if (ThemeSettingsManager.getWallpaperMode() == 0) {
                ListPreference pref = this.wallpaperListPreference;
                pref.setEnabled(false);
                pref.setSummary(this.getString(R.string.op_theme_dont_support_wallpaper));
                        
            } else {
                ListPreference pref = this.wallpaperListPreference;
                pref.setEnabled(true);
                // A stored value other than the three leaves the list's summary unchanged.
                if(pref.getValue().equalsIgnoreCase("0")){
                    pref.setSummary(R.string.op_using_theme_default_wallpaper);
                }else if(pref.getValue().equalsIgnoreCase("1")){
                    pref.setSummary(R.string.op_using_system_wallpaper);
                }else if(pref.getValue().equals("2")){
                    pref.setSummary(R.string.op_using_user_pref_wallpaper);
                    this.userWallpaperPreference.setEnabled(true);
                }
                
            }
        } else {
            this.wallpaperListPreference.setEnabled(false);
            this.wallpaperListPreference.setSummary(R.string.op_theme_wallpaper_default_desc);
            this.userWallpaperPreference.setEnabled(false);
        }
    }

    /**
     * Rebuilds the shortcut section from scratch on each call. With set false or an empty store, a
     * single disabled placeholder is shown instead.
     */
    private void updateShortcuts(boolean set) {
        
        // 创建shortcuts，只有当配置了才会显示。
        shortcutCategory.removeAll();
        
        // Shortcuts come from the application-wide store, not from the theme preferences.
        ShortcutStore store = MagicLockerApplication.getInstance().appConfig;
        Map shortcuts = store.getItems();
        if (set && shortcuts.size() != 0) {
            // The map key becomes the preference key, so a later findPreference on that key finds
            // this entry.
            for (Iterator i = shortcuts.keySet().iterator(); i.hasNext();) {
                String key = (String) i.next();
                ShortcutItem shortcut = (ShortcutItem) shortcuts.get(key);

                Drawable icon = null;
                //初始化icon
                if (shortcut instanceof AppShortcut) {
                    // Any item that is not an AppShortcut must be a SettingShortcut. Its icon is a
                    // bitmap loaded from the theme's assets by the formatted icon name.
                    icon = ((AppShortcut) shortcut).icon;
                } else {
                    String iconName = ((SettingShortcut) shortcut).iconName.format();
                    icon = new BitmapDrawable(MagicLockerApplication
                            .getInstance().getThemeManager()
                            .getAssetBitmap(iconName));
                }

                //创建pref
                IconPreference iPref = new IconPreference(this, icon);
                iPref.setKey(key);
                iPref.setTitle(shortcut.label.format());
                iPref.setSummary(R.string.theme_customization_shortcut_summary);
                // Clicks on shortcut entries go to shortcutClickListener, not to this activity's
                // onPreferenceClick.
                iPref.setOnPreferenceClickListener(shortcutClickListener);
                
                shortcutCategory.addPreference(iPref);
            }
        } else {
            Preference placeHolderPref = new Preference(this);
            placeHolderPref.setTitle(R.string.theme_customization_section_shortcut_placeholder);
            placeHolderPref.setSummary(R.string.theme_customization_section_shortcut_placeholder_desc);
            placeHolderPref.setEnabled(false);
            
            shortcutCategory.addPreference(placeHolderPref);
        }
 
        return;
    }

    /** The categories updateCustomSettings made for setting groups. */
    private List groupCategories = new ArrayList();

    /**
     * Shared by all image settings; each image preference also carries its own crop intent.
     */
    private Preference.OnPreferenceClickListener imagePreferenceClickListener = new CustomizationSettingClickListener(this);

    /** 创建custom settings
     * 
     * @param enabled 是否可用
     */
    private void updateCustomSettings(boolean enabled) {
       
        // moreCategory comes from the inflated layout, so it is only emptied, never removed.
        moreCategory.removeAll();
        // The group categories of the last build go too, or their settings would stay or repeat.
        for (Iterator i = groupCategories.iterator(); i.hasNext();) {
            this.getPreferenceScreen().removePreference((Preference) i.next());
        }
        groupCategories.clear();
        
        // TreeMap iteration yields settings in ascending key order. That order sets where each
        // setting appears within its category and the order in which new group categories are
        // appended. An empty map or enabled false shows one disabled placeholder in moreCategory.
        TreeMap<String, SettingElement> settingsByKey = ThemeSettingsManager.settingsByKey;
        if (enabled && settingsByKey.size() != 0) {
            for (Iterator i = settingsByKey.keySet().iterator(); i.hasNext();) {
                Preference pref = null;
                String key = (String) i.next();
                SettingElement s = (SettingElement) settingsByKey.get(key);
                // Type names match case-insensitively, and each setting's type must be one of
                // boolean, text, image, list, integer, color or font. Any other type leaves pref
                // null when it is used below.
                if (s.getType().equalsIgnoreCase("boolean")) {
                    pref = new CheckBoxPreference(this);
                    // Booleans are stored as ints: any non-zero value checks the box, so 2 counts
                    // as true and 0 as false.
                    boolean value = DataCenter.getSettingInt(key) != 0;
                    ((CheckBoxPreference) pref).setChecked(value);
                    
                } else if (s.getType().equalsIgnoreCase("text")) {
                    pref = new EditTextPreference(this);
                    String value = DataCenter.getSettingString(key);
                    ((EditTextPreference) pref).setText(value);
                    
                } else if (s.getType().equalsIgnoreCase("image")) {
                    pref = new Preference(this);
                    pref.setOnPreferenceClickListener(imagePreferenceClickListener);
                    int maskWidth = s.getMaskWidth();
                    int maskHeight = s.getMaskHeight();
                    // oldImage is the stored image path, or the default-image marker string when
                    // nothing is stored. The request code 3 handler reads this extra back from the
                    // returned intent and deletes that file unless it is the marker.
                    String oldImage = ThemeSettingsManager.getSettingValue(key,
                            "IMAGE_SETTING_USE_DEFAULT_je72ftg0f");

                    Intent intent = new Intent();
                    // The cropper receives the setting name, the setting's mask width and height,
                    // the previous image and a path to save into.
                    intent.setClass(this, ThemeImageCroppingActivity.class);
                    intent.putExtra("key_theme_image_setting_name", key);
                    
                    intent.putExtra("key_theme_image_width", maskWidth);
                    intent.putExtra("key_theme_image_height", maskHeight);
                    intent.putExtra("key_theme_image_old", oldImage);
                    // Adds a trailing slash so the file name can be appended directly to the
                    // external files directory.
                    String dir =  this.getExternalFilesDir(null).getAbsolutePath()+"/";
                    // The save path is made unique by the current time in milliseconds and the
                    // setting name, e.g. "<external files dir>/1234567890123.badge.jpg".
                    String savePath = dir+System.currentTimeMillis()+"."+key+".jpg";
                    intent.putExtra("key_theme_image_saving_path", savePath);
                    
                    // The intent is stored, not started. Android launches a preference's intent on
                    // click only when its click listener does not consume the click.
                    pref.setIntent(intent);
                    
                }else if (s.getType().equalsIgnoreCase("list")) {
                    pref = new ListPreference(this);
                    
                    // Each OptionNode gives a display label and a stored value at the same index,
                    // so entries[j] and values[j] pair up.
                    List items = s.getItems();
                    int itemCount = items.size();
                    String[] entries = new String[itemCount];
                    String[] values = new String[itemCount];
                    for (int j = 0; j < itemCount; j++) {
                        entries[j] = ((OptionNode) items.get(j)).getLabel();
                        values[j] = ((OptionNode) items.get(j)).getValue();
                    }
                    
                    ((ListPreference) pref).setEntries(entries);
                    ((ListPreference) pref).setEntryValues(values);
                    
                    String v;
                    // Integer lists store their value as an int, which is turned into text so it
                    // can match an entry value. For example, a stored 3 selects the entry whose
                    // value is "3".
                    if (s.getOptionType().equalsIgnoreCase("integer")) {
                        int vi = DataCenter.getSettingInt(key);
                        v = String.valueOf(vi);
                    } else {
                        v = DataCenter.getSettingString(key);
                    }
                    ((ListPreference) pref).setValue(v);
                    
                }else if (s.getType().equalsIgnoreCase("integer")) {
                    int current = DataCenter.getSettingInt(key);
                    int min = s.getMin();
                    int max = s.getMax();
                    // The picker gets the stored value together with the setting's min and max
                    // bounds.
                    pref = new NumberPickerDialogPreference(this, current, min, max);
                } else if (s.getType().equalsIgnoreCase("color")) {
                    // Without a colors_list the color is picked freely, else from that list.
                    int current = DataCenter.getSettingInt(key);
                    String colors = s.getColorsList();
                    if (colors == null || colors.length() == 0) {
                        pref = new ColorPickerPreference(this);
                        ((ColorPickerPreference) pref).setColor(current);
                        ((ColorPickerPreference) pref).setAlphaSliderEnabled(s.getAllowAlpha() == 1);
                    } else {
                        pref = new ColorListPreference(this, colors, current);
                    }
                } else if (s.getType().equalsIgnoreCase("font")) {
                    // Font settings pass the stored font string, the setting's default and its min
                    // and max to the dialog.
                    pref = new FontPickerDialogPreference(this, DataCenter.getSettingString(key),
                            s.getDefaultValue(), s.getMin(), s.getMax());
                }

                // Every built preference takes its key, title and summary from the setting. It
                // reports changes to settingChangeListener rather than to onPreferenceChange.
                pref.setKey(key);
                pref.setTitle(s.getTitle());
                pref.setSummary(s.getSummary());
                pref.setOnPreferenceChangeListener(settingChangeListener);

                String group = s.getGroup();
                //如果有group，则创建一个category，把它插入进去
                if (group != null && group.length() != 0) {
                    // findPreference searches the whole screen by key. The first setting of a
                    // group creates a category keyed and titled by the group name, and later
                    // settings with the same group join it.
                    PreferenceCategory cate = (PreferenceCategory) this
                            .findPreference(group);
                    if (cate == null) {
                        cate = new PreferenceCategory(this);
                        cate.setKey(group);
                        cate.setTitle(group);
                        this.getPreferenceScreen().addPreference(cate);
                        groupCategories.add(cate);
                    }
                    cate.addPreference(pref);
                } else {
                    // Settings without a group go into the fixed More category.
                    this.moreCategory.addPreference(pref);
                }
            }
        } else {
            Preference placeHolderPref = new Preference(this);
            placeHolderPref.setTitle(R.string.theme_customization_section_more_placeholder_title);
            placeHolderPref.setEnabled(false);
            
            this.moreCategory.addPreference(placeHolderPref);
        }

        return;
    }

    /**
     * Handles clicks on the shortcut entries built by updateShortcuts.
     */
    private Preference.OnPreferenceClickListener shortcutClickListener = new PreferenceClickListener(this);

    /**
     * Receives changes for every theme setting built by updateCustomSettings.
     */
    private Preference.OnPreferenceChangeListener settingChangeListener = new PreferenceChangeListener(this);

    Handler handler= new CustomizationHandler(this);

    /**
     * Handles only the wallpaper, date format and sound effect preferences wired in onCreate.
     * Returning true lets Android store the new value; false for any other key keeps the old one.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // set wallpaper
        if (preference.getKey().equals("opt_assign_wallpaper")) {
            // Choosing "2" with no user background yet starts the gallery pick right away, and the
            // summary says no picture until a result arrives. refreshWallpaper runs with the new
            // value in every case.
            if(((String)newValue).equalsIgnoreCase("0")){
                this.wallpaperListPreference.setSummary(R.string.op_using_theme_default_wallpaper);
                this.userWallpaperPreference.setEnabled(false);
            }else if(((String)newValue).equalsIgnoreCase("1")){
                this.wallpaperListPreference.setSummary(R.string.op_using_system_wallpaper);
                this.userWallpaperPreference.setEnabled(false);
            }else if(((String)newValue).equalsIgnoreCase("2")){
                this.userWallpaperPreference.setEnabled(true);
                if(! ThemeSettingsManager.hasUserBackground()){
                    this.wallpaperListPreference.setSummary(R.string.op_no_indicate_separate_wallpaper);
                    this.pickUserWallpaper();
                }else{  
                    this.wallpaperListPreference.setSummary(R.string.op_using_user_pref_wallpaper);
                }
            }
            
            //提供新的wallpaper
            ThemeSettingsManager.refreshWallpaper((String)newValue);
            return true;
        }
        
        // change date format
        if (preference.getKey().equals("opt_assign_dateformat")) {
           
                // Value "0" returns the formatter to its default pattern. Values "1" to "4" choose
                // among four fixed orders of full weekday name, full month name and day number,
                // and each is saved along with its value. Any other value saves an empty pattern.
                String pattern = "";
                if (((String) newValue).equalsIgnoreCase("0")) {
                    MagicLockerApplication.getInstance().getClockDateFormatter().resetPattern();
                } else {
                    if (((String) newValue).equalsIgnoreCase("1")) {
                        pattern = "EEEE, MMMM d";
                    } else if (((String) newValue).equalsIgnoreCase("2")) {
                        pattern = "EEEE, d MMMM";
                    } else if (((String) newValue).equalsIgnoreCase("3")) {
                        pattern = "d MMMM, EEEE";
                    } else if (((String) newValue).equalsIgnoreCase("4")) {
                        pattern = "MMMM d, EEEE";
                    }
                    MagicLockerApplication.getInstance().getClockDateFormatter()
                            .savePattern(pattern, (String) newValue);
                }

                // The summary is read back from the formatter after the change, so it shows the
                // date text in the new pattern.
                this.dateFormatPreference.setSummary(MagicLockerApplication
                        .getInstance().getClockDateFormatter().getDateText());
                return true;

        }
        
        if( preference.getKey().equals("prefEnableSoundEffect")){
            // A CheckBoxPreference delivers its new state as a Boolean.
            boolean enabled = (Boolean)newValue;
            MagicLockerApplication application = MagicLockerApplication.getInstance(); 
            if(enabled){
               
               //启动音效的lib
                String libPath = application.getThemeManager().getAssetsDir();
                
                // Enabling loads the sound library from the current theme's assets directory;
                // disabling releases it. Returning true saves the check state.
                application.soundManager.initialize(libPath);
            }else{
                //禁用音效的lib
                application.soundManager.release();
            }
            return true;
        }
        
        
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Index 0 removes the app shortcut for currentKey under the current theme and restores the
     * setting shortcut's label and icon. Any other index assigns the adapter's app at that index
     * and shows its label and icon.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        
        String themeName = this.themeName;
        ShortcutStore store = MagicLockerApplication.getInstance().appConfig;
        Preference pref = this.findPreference(this.currentKey);
        if (which == 0) {
            store.updateKey(themeName, this.currentKey);//删除shortcut
            SettingShortcut ss = store.getSetting(this.currentKey);//重新恢复没有shortcut的状态
            pref.setTitle(ss.label.format());
            ((IconPreference) pref).setIcon(new BitmapDrawable(MagicLockerApplication.getInstance()
                    .getThemeManager().getAssetBitmap(ss.iconName.format())));
        } else {
            // The chosen app takes currentKey as its shortcutKey before it is saved with the theme
            // name.
            AppShortcut as = (AppShortcut) shortcutAdapter.getItem(which);
            as.shortcutKey = this.currentKey;
            store.updateApp(themeName, as);
            pref.setTitle(as.label.format());
            ((IconPreference) pref).setIcon(as.icon);
        }
    }

    /**
     * Only the user wallpaper entry acts, by starting the picker. A click on theme info is
     * consumed with no action, and any other key returns false so default handling continues.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // click for user wallpaper
        if (preference.getKey().equalsIgnoreCase(
                "prefWallpaperUserPref")) {
           
            pickUserWallpaper();
            return true;
        }
        
        //click for theme info
        if (preference.getKey().equalsIgnoreCase("theme_customization_info")){
            return true;
        }
        
        return false;
    }
    
    /**
     * Without external storage this only shows a toast. Otherwise it asks any image picker,
     * through a chooser, to crop and write a JPEG to user_perfer_bg.jpg in the external files
     * directory instead of returning data. The result arrives as request code 1.
     */
    private void pickUserWallpaper(){
        // pick from system gallery
        if (!StorageUtils.isExternalStorageAvailable()) {
            Toast.makeText(this, R.string.msg_sd_not_available,
                    Toast.LENGTH_LONG).show();
        } else {
            WindowManager windowMngr = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowMngr.getDefaultDisplay();

            // Screen width and height serve as both output size and aspect ratio. For example, 480
            // by 800 asks for a 480x800 crop at ratio 480:800.
            int width = display.getWidth();
            int height = display.getHeight();

            File imageFile = new File(this.getExternalFilesDir(null),
                    "user_perfer_bg.jpg");

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", height);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);
            intent.putExtra("output", Uri.fromFile(imageFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.setAction("android.intent.action.GET_CONTENT");

            startActivityForResult(
                    Intent.createChooser(intent,
                            this.getString(R.string.select_picture)), 1);
        }
    }

    /**
     * Request code 1 ends the picker, 2 ends the second crop and 3 ends an image setting crop.
     * Cancelled code 2 results and unknown codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // intent call for pick a wallpaper from the gallery
        if (requestCode == 1) {
            // A second crop runs only when the pick succeeded and the application is flagged as
            // customized. It uses a gallery crop activity addressed by package and class name; if
            // that activity is absent, the exception is only logged and nothing is saved.
            if (resultCode == Activity.RESULT_OK
                    && MagicLockerApplication.isCustomized) {
                // start crop activity of blur gallery
                WindowManager windowMngr = (WindowManager) this
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = windowMngr.getDefaultDisplay();

                int width = display.getWidth();
                int height = display.getHeight();

                Uri data = intent.getData();

                Intent intent2 = new Intent();
                intent2.setData(data);
                intent2.setClassName("com.motorola.blurgallery",
                        "com.motorola.blurgallery.CropImage");
                intent2.putExtra("outputX", width);
                intent2.putExtra("outputY", height);
                intent2.putExtra("aspectX", width);
                intent2.putExtra("aspectY", height);
                intent2.putExtra("noFaceDetection", true);
                intent2.putExtra("return-data", false);

                try {
                    startActivityForResult(intent2, 2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Otherwise the picker is expected to have written user_perfer_bg.jpg itself, and
                // any file there is copied into private storage. This branch also runs on a
                // cancelled pick, reusing an earlier file if one exists.
                File file = new File(this.getExternalFilesDir(null),
                        "user_perfer_bg.jpg");
                if (file.exists()) {
                    this.userWallpaperPreference
                            .setSummary(R.string.op_enable_user_perfer_pic_desc);
                    try {
                        saveUserWallpaper(new FileInputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.userWallpaperPreference
                            .setSummary(R.string.op_no_indicate_separate_wallpaper);
                }
                ThemeSettingsManager.refreshWallpaper(null);
            }

            //画廊图片裁剪完成返回
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The crop result's action string is parsed as a URI and opened through the content
            // resolver.
            Uri data = Uri.parse(intent.getAction());
            ContentResolver resolver = getContentResolver();
            try {
                saveUserWallpaper(resolver.openInputStream(data));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            userWallpaperPreference
                    .setSummary(R.string.op_enable_user_perfer_pic_desc);
            // refreshWallpaper only when the user uses new wallpaper
            ThemeSettingsManager.refreshWallpaper(null);

        } else if (requestCode == 3 && resultCode != Activity.RESULT_CANCELED) {
            // Request code 3 handles every result except cancel. A missing result intent or
            // setting name throws IllegalArgumentException.
            if (intent == null) {
                throw new IllegalArgumentException();
            }
            String key = intent
                    .getStringExtra("key_theme_image_setting_name");
            String newImgPath = intent
                    .getStringExtra("key_theme_image_saving_path");
            String oldPath = intent
                    .getStringExtra("key_theme_image_old");
            if (key == null) {
                throw new IllegalArgumentException();
            }
            // save setting
            
            if (resultCode == Activity.RESULT_OK) {
                //使用新保存的图片
            } else if (resultCode == 2) {
                //使用默认图片
                newImgPath = "IMAGE_SETTING_USE_DEFAULT_je72ftg0f";
            } else {
                //不设置
                newImgPath = null;
            }
            // Stores the new file for RESULT_OK, the default-image marker for result code 2, and
            // null for any other code.
            ThemeSettingsManager.setSetting(key, newImgPath);

            // clean old image if is from user choose
            if(oldPath != null && (!oldPath.equals("IMAGE_SETTING_USE_DEFAULT_je72ftg0f"))){
                  // The previous image is deleted only when it is a real path, not the default
                  // marker.
                  File file = new File(oldPath);
                  file.delete();
            }

            // update
            if(currentImagePreference!=null){
                // Updates the preference's intent so the next crop treats the image just stored as
                // old and writes to a fresh time-stamped path, e.g. "<external files
                // dir>/1234567890123.jpg", now without the setting name.
                Intent newIntent = currentImagePreference.getIntent();
                newIntent.putExtra("key_theme_image_old", newImgPath);//存储当前文件名，为支持下次cancel的情况
                String dir =  this.getExternalFilesDir(null).getAbsolutePath()+"/";
                String savePath = dir+System.currentTimeMillis()+".jpg";
                newIntent.putExtra("key_theme_image_saving_path", savePath);
                currentImagePreference.setIntent(newIntent);
            }

        }
    }

    /**
     * The image preference whose crop result is awaited. When it is null, request code 3 still
     * saves the setting but leaves every intent unchanged.
     */
    Preference currentImagePreference = null;

    /**
     * Replaces user_perfer_bg.jpg in the app's private files directory with the stream's contents,
     * deleting any old copy first. This is a different directory from the external one the picker
     * writes to. Both streams are closed in finally, and an IOException during the copy is only
     * logged, which may leave a partial file.
     */
    private void saveUserWallpaper(InputStream inputStream){
        OutputStream fos = null;
        try {
            this.deleteFile("user_perfer_bg.jpg");
            fos = this.openFileOutput(
                    "user_perfer_bg.jpg",
                    Context.MODE_PRIVATE);

            StorageUtils.copyStream(inputStream,
                    fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    ProgressDialog progressDialog;
}
