/*
 * Resolves its key through the application's ShortcutStore and acts on whatever item is stored
 * there. An AppShortcut launches its activity directly. A SettingShortcut's value is handed to
 * Action.launch as an action key, and the values "none" and "home" are reported through isChecked
 * and isHome.
 */
package mobi.zalvabex.magiclocker.action;

import android.app.Activity;
import android.content.Intent;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

/**
 * The key is looked up in appConfig (the ShortcutStore) on every call, so store changes apply without registering
 * again.
 */
public final class ShortcutAction extends Action {
    public ShortcutAction(String key, ActionContext actionContext) {
        super(key, actionContext);
    }

    @Override
    public final boolean isChecked() {
        final ShortcutItem shortcut = MagicLockerApplication
            .getInstance()
            .appConfig
            .getItem(getKey());
        // A setting valued "none" counts as checked, so ActionRegistry.run returns 2 without
        // launching anything; app shortcuts are never checked.
        if (shortcut instanceof SettingShortcut) {
            return ((SettingShortcut)shortcut).value.format().equalsIgnoreCase("none");
        }
        return false;
    }

    @Override
    public final boolean isHome() {
        final ShortcutItem shortcut = MagicLockerApplication
            .getInstance()
            .appConfig
            .getItem(getKey());
        if (shortcut instanceof SettingShortcut) {
            return ((SettingShortcut)shortcut).value.format().equalsIgnoreCase("home");
        }
        return false;
    }

    @Override
    public final boolean perform(Activity parent) {
        boolean result = false;
        final ShortcutItem shortcut = MagicLockerApplication
            .getInstance()
            .appConfig
            .getItem(getKey());
        // A key missing from the store yields false.
        if (shortcut != null) {
            if (shortcut instanceof AppShortcut) {
                try {
                    final AppShortcut app = (AppShortcut)shortcut;
                    final Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(app.packageName, app.className);
                    parent.startActivity(intent);
                    result = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // For example, a setting valued "phone.logs" opens the call log through the base
                // launch.
                SettingShortcut setting = (SettingShortcut)shortcut;
                result = super.launch(parent, setting.value.format());
            }
        }
        return result;
    }
}
