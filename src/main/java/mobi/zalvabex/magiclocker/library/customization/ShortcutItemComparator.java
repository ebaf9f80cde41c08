/*
 * Orders ListItem objects by title using String.compareTo, which is case sensitive, so uppercase
 * titles sort before lowercase ones; a null title throws.
 */
package mobi.zalvabex.magiclocker.library.customization;

import java.util.Comparator;

final class ShortcutItemComparator implements Comparator {

    final ShortcutLoaderThread owner;

    ShortcutItemComparator(ShortcutLoaderThread owner) {
        this.owner = owner;
    }

    public final int compare(Object itemObj1, Object itemObj2) {
        ListItem item1 = (ListItem) itemObj1;
        ListItem item2 = (ListItem) itemObj2;
        return item1.title.compareTo(item2.title);
    }
}
