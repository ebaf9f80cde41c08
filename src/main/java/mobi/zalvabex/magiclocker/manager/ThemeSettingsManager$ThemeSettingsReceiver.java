package mobi.zalvabex.magiclocker.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zalvabex.magiclocker.DataCenter;

/**
 * Persists control values sent by broadcastIntValue into the current theme's preferences; a
 * missing value extra stores 0.
 */
public class ThemeSettingsManager$ThemeSettingsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("mobi.zalvabex.magiclocker.persist_theme_control_value_int")) {
            String name = intent.getStringExtra("persist_theme_control_value_int.extra_name");
            int value = intent.getIntExtra("persist_theme_control_value_int.extra_value_int", 0);
            String realName = DataCenter.controlKey(name);
            // Throws IllegalStateException when no theme is applied.
            ThemeSettingsManager.getCurrentPreferences().edit().putInt(realName, value).commit();
        }
    }
}
