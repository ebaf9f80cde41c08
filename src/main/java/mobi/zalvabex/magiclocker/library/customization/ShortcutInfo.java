/*
 * Holds one shortcut slot: its default label and image name, a default icon that the loader fills
 * in on first use, and the target app's package and class names.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.graphics.drawable.Drawable;

public final class ShortcutInfo {
    
    public String defaultImageName;
    
    public Drawable defaultIcon = null;
    public String defaultLabel;
    public String name;
    public String label;
    public String appPackageName;
    public String appClassName;
    public String author;
    public String version;
    public String description;
}
