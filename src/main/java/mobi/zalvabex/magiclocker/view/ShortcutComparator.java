/*
 * Orders shortcut items by their formatted labels using String.compareTo, which compares UTF-16
 * character values and so is case-sensitive, for example "Zoo" sorts before "apple".
 */
package mobi.zalvabex.magiclocker.view;

import java.util.Comparator;

import mobi.zalvabex.magiclocker.action.ShortcutItem;

/**
 * Sort by-letter app order before displaying the apps
 * 
 */
final class ShortcutComparator implements Comparator {
	final ShortcutLoaderThread loader;

	ShortcutComparator(ShortcutLoaderThread loader) {
		super();
		this.loader = loader;
	}

	@Override
	public final int compare(Object arg0, Object arg1) {
		ShortcutItem f0 = (ShortcutItem) arg0;
		ShortcutItem f1 = (ShortcutItem) arg1;
		return f0.label.format().compareTo(f1.label.format());
	}
}
