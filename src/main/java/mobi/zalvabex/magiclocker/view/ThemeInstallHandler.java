/*
 * Handles theme install results on its looper, in the shape ThemeInstallThread posts them. A what
 * of 0 carries the installed count in arg1, a what of 1 carries error text in obj, and a what of 2
 * asks the locker to delete a theme. After every message it dismisses the installing dialog and
 * refreshes the theme list.
 */
package mobi.zalvabex.magiclocker.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;

final class ThemeInstallHandler extends Handler {
    final LocalLocker locker;

    ThemeInstallHandler(LocalLocker owner) {
        super();
        locker = owner;
    }

    public final void handleMessage(Message message) {
        if (message.what == 0) {
            // Shares the Setting.class lock with ThemeInstallThread, so the static path and
            // package are not cleared while an install reads them.
            synchronized (Setting.class) {
                Toast.makeText(locker, String.format(locker
                                .getString(R.string.msg_theme_install_succeed), message.arg1),
                        Toast.LENGTH_SHORT).show();
                String themeId = MagicLockerApplication.
                        interProcessMediator.getInUseThemeFileName();
                // Reapplies the in-use theme only if something was installed and the pending path
                // contains its file name; an arg1 of 0 skips this.
                if (message.arg1 != 0 && themeId != null && Setting.themePath != null &&
                        Setting.themePath.contains(themeId)) {
                    String themeName = MagicLockerApplication.
                            interProcessMediator.getInUseThemeTitle();
                    LocalLocker.applyTheme(themeId, themeName, true);
                }
                // With both fields null, the next ThemeInstallThread run installs every theme
                // instead of a single package.
                Setting.packageName = null;
                Setting.themePath = null;
            }
        } else if (message.what == 1) {
            Toast.makeText(locker, String.format
                    (locker.getString(R.string.msg_theme_install_failed),
                            message.obj), Toast.LENGTH_LONG).show();
        } else {
            if (message.what == 2) {
                locker.requestDeleteTheme();
            }
        }
        // Any exception from the dialog is printed, so refreshThemes still runs.
        try {
            if (locker.installingDialog.isShowing())
                locker.installingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        locker.refreshThemes();
    }
}
