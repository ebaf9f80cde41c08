package mobi.zalvabex.magiclocker.library.customization;

import android.graphics.drawable.Drawable;

public final class ShortcutInfo {
    
    public String settingName;
    
    /**
     * Stays null until ShortcutLoaderThread loads the icon and caches it here.
     */
    public Drawable icon = null;
    public String value;
    public String name;
    public String author;
    public String version;
    public String description;
}
