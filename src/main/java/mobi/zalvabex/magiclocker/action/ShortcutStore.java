/*
 * Holds a theme's shortcuts in two sorted maps keyed by shortcut key. settings keeps each
 * SettingShortcut added as a default, and items holds what each key currently maps to: either that
 * setting or an AppShortcut that replaces it. load fills items from the theme database, and
 * updateApp resizes a chosen app and saves it over a setting. updateKey asks the database helper
 * to delete the saved entry and puts the setting back. Each change tells DataCenter whether the
 * key now holds an app (1) or a setting (0).
 */
package mobi.zalvabex.magiclocker.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.dao.ThemeDatabaseHelper;
import mobi.zalvabex.magiclocker.element.FormattedText;

public final class ShortcutStore {
    /**
     * Matches every activity that appears in the launcher; it is only read.
     */
    private static final Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER);
    private PackageManager packageManager;
    /**
     * A TreeMap keeps keys in sorted order, so getItems iterates shortcuts by key.
     */
    private Map items = new TreeMap();
    private Map settings = new TreeMap();

    public ShortcutStore(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * getThemeDatabaseHelper is called only for its effect; its result is not used.
     */
    public final void load(String theme) {
        MagicLockerApplication.getInstance().getThemeDatabaseHelper();
        ThemeDatabaseHelper.loadShortcuts(theme, items);
        // An empty result leaves the settings cache untouched; otherwise each loaded app shortcut
        // is flagged as an app in DataCenter.
        if (items.size() != 0) {
            MagicLockerApplication.getInstance().settingsCache.markCustomizable();
            for (Iterator iterator = items.values().iterator(); iterator.hasNext();) {
                Object shortcut = iterator.next();
                if (shortcut instanceof AppShortcut) {
                    DataCenter.setShortcutChanged(((ShortcutItem)shortcut).shortcutKey, 1);
                }
            }
        }
    }

    public final void clear() {
        items.clear();
        settings.clear();
    }

    public final Map getItems() {
        return items;
    }

    public final SettingShortcut getSetting(String shortcutKey) {
        return (SettingShortcut)settings.get(shortcutKey);
    }

    public final void addSetting(SettingShortcut setting) {
        // A setting is written to both maps so updateKey can later restore it into items.
        items.put(setting.shortcutKey, setting);
        settings.put(setting.shortcutKey, setting);
        DataCenter.setShortcutChanged(setting.shortcutKey, 0);
    }

    /**
     * Requires a settings entry for app.shortcutKey and an icon; otherwise this throws.
     */
    public final void updateApp(String dialogText, AppShortcut app) {
        app.name = dialogText;
        // The icon is drawn to a bitmap first because the sizing below reads BitmapDrawable
        // pixels.
        app.icon = toBitmapDrawable(app.icon);
        SettingShortcut setting = (SettingShortcut)settings.get(app.shortcutKey);
        int width;
        int height;
        width = ((BitmapDrawable)app.icon).getBitmap().getWidth();
        height = ((BitmapDrawable)app.icon).getBitmap().getHeight();
        // An explicit size wins; otherwise the size is capped at the max. With a 96x96 icon, width
        // -1 and maxWidth 72, width becomes 72, and since that differs from 96 the icon is
        // rescaled below.
        if (setting.width != -1) {
            width = setting.width;
        } else {
            if (setting.maxWidth != -1 && ((BitmapDrawable)app.icon).getBitmap().getWidth() > setting.maxWidth) {
                width = setting.maxWidth;
            }
        }
        if (setting.height != -1) {
            height = setting.height;
        } else {
            if (setting.maxHeight != -1 && ((BitmapDrawable)app.icon).getBitmap().getHeight() > setting.maxHeight) {
                height = setting.maxHeight;
            }
        }
        // Scaling happens only when a dimension changed, and it runs with filtering off.
        if (width != ((BitmapDrawable)app.icon).getBitmap().getWidth() ||
            height != ((BitmapDrawable)app.icon).getBitmap().getHeight()) {
            app.icon = new BitmapDrawable(
                Bitmap.createScaledBitmap(((BitmapDrawable)app.icon).getBitmap(),
                    width,
                    height,
                    false));
        }
        String label = app.label.format();
        // Truncation keeps maxLength - 1 characters: with maxLength 10, a 12-character label
        // becomes its first 9.
        if (setting.maxLength != -1 && label.length() > setting.maxLength) {
            label = label.substring(0, setting.maxLength - 1);
            app.label = FormattedText.create(label, null);
        }
        MagicLockerApplication.getInstance().getThemeDatabaseHelper();
        ThemeDatabaseHelper.saveShortcut(app);
        // Replaces the setting in items but leaves the settings map intact.
        items.put(app.shortcutKey, app);
        DataCenter.setShortcutChanged(app.shortcutKey, 1);
    }

    public final void updateKey(String oldKey, String newKey) {
        MagicLockerApplication.getInstance().getThemeDatabaseHelper();
        // Both keys go to the database helper, but only newKey is touched in the maps.
        ThemeDatabaseHelper.deleteShortcut(oldKey, newKey);
        // Puts the default setting for newKey back in place of any app.
        items.put(newKey, settings.get(newKey));
        DataCenter.setShortcutChanged(newKey, 0);
    }

    public final ShortcutItem getItem(String name) {
        return (ShortcutItem)items.get(name);
    }

    public final Bitmap getIcon(String name) {
        Object item = items.get(name);
        if (item == null) {
            return null;
        }
        if (item instanceof AppShortcut) {
            // Treats app icons as BitmapDrawables, which loadApps and updateApp produce.
            return ((BitmapDrawable)((AppShortcut)item).icon).getBitmap();
        }
        SettingShortcut setting = (SettingShortcut)item;
        // Setting icons come from the theme's assets, looked up by their formatted iconName.
        return MagicLockerApplication.getInstance().getThemeManager().getAssetBitmap(setting.iconName.format());
    }

    public final String getLabel(String name) {
        ShortcutItem item = (ShortcutItem)items.get(name);
        // A missing key gives an empty label rather than null.
        return item == null ? "" : item.label.format();
    }

    @SuppressWarnings("rawtypes")
    public final void loadApps(List apps) {
        apps.clear();
        // Each launcher activity becomes one AppShortcut; the list is cleared first, so it holds
        // only this query's results.
        Iterator iterator = packageManager.queryIntentActivities(launcherIntent, 0).iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            ResolveInfo app = (ResolveInfo)iterator.next();
            AppShortcut item = new AppShortcut();
            item.label = FormattedText.create(app.activityInfo.loadLabel(packageManager).toString(), null);
            item.packageName = app.activityInfo.packageName;
            item.className = app.activityInfo.name;
            item.icon = toBitmapDrawable(app.loadIcon(packageManager));
            apps.add(item);
        } while (true);
    }

    /**
     * Launcher icons may be adaptive or vector drawables, but updateApp and getIcon work on
     * bitmaps, so such an icon is drawn into one.
     */
    private static Drawable toBitmapDrawable(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return icon;
        }
        // Drawables without an intrinsic size report -1, and a bitmap needs at least 1x1, so each
        // side is raised to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
            Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new android.graphics.Canvas(bitmap));
        return new BitmapDrawable(bitmap);
    }
}
