/*
 * Holds effect elements in a static map keyed by name, with every method synchronized on the
 * class. A lookup may pass a "setting." alias, which is replaced by that setting's current string
 * value before the map is consulted.
 */
package mobi.zalvabex.magiclocker.manager;

import java.util.HashMap;
import java.util.Set;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.element2.EffectElement;

public final class SettingRegistry {
    public static HashMap entries = new HashMap();

    public static synchronized void register(EffectElement effectElement) {
        // A later element with the same name replaces the earlier one.
        entries.put(effectElement.getName(), effectElement);
    }

    public static synchronized EffectElement find(String alias) {
        String name = alias;
        // "setting." aliases are resolved through the current setting value
        if (name.startsWith("setting.")) {
            name = DataCenter.getSettingString(DataCenter.toSettingName(name));
        }
        return (EffectElement) entries.get(name);
    }

    public static synchronized void clearAll() {
        for (String key : (Set<String>) entries.keySet()) {
            ((EffectElement) entries.get(key)).clear();
        }
        entries.clear();
    }
}
