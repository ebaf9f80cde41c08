package mobi.zalvabex.magiclocker.service;

import android.content.Context;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.interprocess.InterProcessEventApplyingTheme;

/**
 * Applies the current theme in the background and reports the result to the other process.
 */
final class ThemeApplyThread extends Thread {
    final MagicLockerService service;


    ThemeApplyThread(MagicLockerService service) {

        super();
        this.service = service;
    }

    public final void run() {
        // Does nothing until the application is ready. In that case, and on first run, no error
        // code is sent.
        if (MagicLockerApplication.ready){
            // Skipped while the first-run preference is still set.
            if (!this.service.getSharedPreferences("mobi.zalvabex.magiclocker_preferences", Context.MODE_MULTI_PROCESS).getBoolean("firstRunPref", true)){
                // The result of loadTheme picks the code sent: true sends ERROR_NONE and returns,
                // false falls through to ERROR_UNKNOWN.
                if (MagicLockerApplication.getInstance().getThemeManager().loadTheme(false, null)) {// do apply
                    MagicLockerApplication.getInstance().interProcessHelper.applyingTheme.sendErrorCode(InterProcessEventApplyingTheme.ERROR_NONE);
                    return;
                }

                MagicLockerApplication.getInstance().interProcessHelper.applyingTheme.sendErrorCode(InterProcessEventApplyingTheme.ERROR_UNKNOWN);
            }
        }
    }
}
