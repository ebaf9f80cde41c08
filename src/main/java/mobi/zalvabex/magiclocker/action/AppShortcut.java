/*
 * Shortcut that launches an installed activity by package and class name.
 */
package mobi.zalvabex.magiclocker.action;

import android.graphics.drawable.Drawable;

public final class AppShortcut extends ShortcutItem {
    public String name;
    public String packageName;
    public String className;
    public Drawable icon;
}
