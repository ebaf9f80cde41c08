/*
 * Toggles the ringer between normal and a quiet mode each time isChecked is called, recording the
 * choice in DataCenter.
 */
package mobi.zalvabex.magiclocker.action;

import android.media.AudioManager;
import android.provider.Settings;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;

public final class RingerAction extends Action {
    public RingerAction(String key) {
        super(key);
    }

    @Override
    public final boolean isChecked() {
        MagicLockerApplication application = MagicLockerApplication.getInstance();
        if (application.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            DataCenter.updateRingerMode(1);
            // The quiet mode follows the vibrate_in_silent system setting, which is read as 1 when
            // absent: 1 selects vibrate and any other value selects silent.
            boolean vibrateInSilentMode = Settings.System.getInt(application.getContentResolver(),
                    "vibrate_in_silent", 1) == 1;
            application.audioManager.setRingerMode(vibrateInSilentMode ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
        } else {
            application.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            DataCenter.updateRingerMode(0);
        }
        // Always true, so ActionRegistry.run returns 2 before it would call perform.
        return true;
    } 
}
