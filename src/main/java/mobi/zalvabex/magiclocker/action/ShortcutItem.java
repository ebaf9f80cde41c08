/*
 * Fields shared by app and setting shortcuts.
 */
package mobi.zalvabex.magiclocker.action;

import mobi.zalvabex.magiclocker.element.FormattedText;

public abstract class ShortcutItem {
    public String shortcutKey;
    public FormattedText label;

    /**
     * In ShortcutStore.updateApp, a value of -1 means no limit.
     */
    public int maxWidth;
    public int maxHeight;
    public int maxLength;

    public int width;
    public int height;
}
