package mobi.zalvabex.magiclocker.library.customization;

import android.graphics.drawable.Drawable;

/**
 * Item wrapper shown in the shortcut list.
 * 
 */
public final class ListItem {
    /**
     * title and icon are what ShortcutListAdapter shows for each row.
     */
    public String title;
    public String subtitle;
    public String packageName;
    public String className;
    public Drawable icon;
}
