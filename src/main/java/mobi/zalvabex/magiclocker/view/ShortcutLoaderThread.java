/*
 * Builds the shortcut chooser list off the UI thread after a shortcut preference is clicked. Index
 * 0 holds a default entry made from the setting stored under the clicked key, with that setting's
 * label plus a default suffix and its icon from the theme assets. The installed apps follow,
 * sorted by label. The adapter is then made if needed, and message 0 tells the setting's handler
 * to show the chooser.
 */
package mobi.zalvabex.magiclocker.view;

import android.graphics.drawable.BitmapDrawable;

import java.util.Collections;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.dao.ShortcutListAdapter;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.action.AppShortcut;
import mobi.zalvabex.magiclocker.action.SettingShortcut;

final class ShortcutLoaderThread extends Thread {

	final PreferenceClickListener clickListener;

	ShortcutLoaderThread(PreferenceClickListener clickListener) {
		super();

		this.clickListener = clickListener;
	}

	@Override
	public final void run() {
		AppShortcut shortcutManager = new AppShortcut();
		SettingShortcut appShortcut = MagicLockerApplication.getInstance().appConfig
				.getSetting(clickListener.setting.currentKey);

		shortcutManager.label = FormattedText.create(appShortcut.label.format()
				+ clickListener.setting
						.getText(R.string.theme_customization_shortcut_default),
				null);
		shortcutManager.icon = new BitmapDrawable(MagicLockerApplication
				.getInstance().getThemeManager().getAssetBitmap(appShortcut.iconName.format()));

		// The app list is loaded and sorted only on the first click; later clicks keep it and only
		// replace the default entry, so that entry matches the key just clicked.
		if (clickListener.setting.items.size() == 0) {
			MagicLockerApplication.getInstance().appConfig
					.loadApps(clickListener.setting.items);

			// Sorting happens before the default entry is inserted, so that entry stays first
			// instead of being placed by its label.
			Collections.sort(clickListener.setting.items,
					new ShortcutComparator(this));
			clickListener.setting.items.add(0, shortcutManager);
		} else
			clickListener.setting.items.set(0, shortcutManager);
		// The adapter wraps the same items list, so one adapter serves every later click.
		if (clickListener.setting.shortcutAdapter == null) {
			clickListener.setting.shortcutAdapter = new ShortcutListAdapter(
					clickListener.setting, clickListener.setting.items);
		}
		clickListener.setting.handler.sendMessage(clickListener.setting.handler
				.obtainMessage(0));
	}
}
