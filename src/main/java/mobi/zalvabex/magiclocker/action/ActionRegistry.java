/*
 * Keeps a process-wide map from action names to Action objects, built with register and consulted
 * by run, isChecked and isHome; every method is synchronized on the class. register picks the
 * Action subclass by key prefix. Keys beginning with "shortcut." are stored under their DataCenter
 * shortcut name, so lookups must use that converted name.
 */
package mobi.zalvabex.magiclocker.action;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;

public final class ActionRegistry {
    private static HashMap actions = new HashMap();

    public static synchronized void clear() {
        actions.clear();
    }

    public static synchronized void register(String key, ActionContext context) {
        Action action;
        if (key.startsWith("shortcut.")) {
            key = DataCenter.toShortcutName(key);
            action = new ShortcutAction(key, context);
        } else if (key.startsWith("voice.")) {
            action = new RingerAction(key);
        } else {
            action = new Action(key, context);
        }
        // A later registration of the same name replaces the earlier action.
        actions.put(key, action);
    }

    /**
     * Runs nothing here; it only broadcasts the converted name so a receiver can act on it.
     */
    public static synchronized void trigger(String key) {
        String actionName = key;
        if (key.startsWith("shortcut.")) {
            actionName = DataCenter.toShortcutName(key);
        }
        Intent intent = new Intent("mobi.zalvabex.magiclocker.trigger");
        intent.putExtra("mobi.zalvabex.magiclocker.trigger.extras_action", actionName);
        MagicLockerApplication.getInstance().getBaseContext().sendBroadcast(intent);
    }

    // Returns 2 when the action was handled in place, 0 when it was performed, 1 otherwise.
    public static synchronized int run(String key, Activity parent) {
        Action action = (Action)actions.get(key);
        if (action != null) {
            try {
                // For a RingerAction, isChecked itself toggles the ringer, so the action is
                // complete once it returns true.
                if (action.isChecked()) {
                    return 2;
                }
                if (action.perform(parent)) {
                    return 0;
                }
                return 1;
            } catch (Exception ex) {
            }
        }
        return 1;
    }

    public static synchronized boolean isChecked(String key) {
        Action action = (Action)actions.get(key);
        return (action != null && action.isChecked());
    }

    public static synchronized boolean isHome(String key) {
        Action action = (Action)actions.get(key);
        return (action != null && action.isHome());
    }
}
