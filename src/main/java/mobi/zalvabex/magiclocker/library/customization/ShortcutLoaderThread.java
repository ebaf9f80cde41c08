/*
 * Runs on its own thread to build the list for the shortcut picker. It makes an entry for the
 * selected shortcut's current target and caches that entry's icon if it was not yet loaded.
 * Launcher apps are loaded and sorted only when the list is empty. Finally it posts message 0 to
 * the activity's handler.
 */
package mobi.zalvabex.magiclocker.library.customization;

import java.util.Collections;

import mobi.zalvabex.magiclocker.resources.R;

final class ShortcutLoaderThread extends Thread {
    final ShortcutPreferenceClickListener owner;

    ShortcutLoaderThread(ShortcutPreferenceClickListener owner) {
        this.owner = owner;
    }

    public final void run() {
        ShortcutInfo infoObject = (ShortcutInfo) owner.activity.shortcutMap.get(owner.activity.selectedKey);
        ListItem itemObject = new ListItem();
        // The title is the default label with the current-shortcut suffix string appended.
        itemObject.title = infoObject.defaultLabel + owner.activity.getText(R.string.current_shortcut_suffix);
        itemObject.icon = infoObject.defaultIcon;
        
        if (itemObject.icon == null) {
            // If the item icon is not load during initialization, load it now...
            itemObject.icon = owner.activity.loadIcon(infoObject.defaultImageName);
            infoObject.defaultIcon = itemObject.icon;
        }

        // An empty list means a first run. Later runs reuse the loaded apps and only replace slot
        // 0, which holds the earlier current-shortcut entry.
        if (owner.activity.appList.size() == 0) {
            ThemeCustomizationShortcutsActivity.loadLauncherApps(owner.activity, owner.activity.appList);
            // Sorting happens before the current entry is inserted, so the sort never moves that
            // entry.
            Collections.sort(owner.activity.appList, new ShortcutItemComparator(this));
            // The current shortcut always comes first.
            owner.activity.appList.add(0, itemObject);
        } else {
            owner.activity.appList.set(0, itemObject);
        }

        owner.activity.handler.sendMessage(owner.activity.handler.obtainMessage(0));
    }
}
