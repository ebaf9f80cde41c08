/*
 * Shortcut whose value text is an Action key and whose iconName names a theme asset.
 */
package mobi.zalvabex.magiclocker.action;

import mobi.zalvabex.magiclocker.element.FormattedText;

public final class SettingShortcut extends ShortcutItem {
    public FormattedText value;
    public FormattedText iconName;
}
