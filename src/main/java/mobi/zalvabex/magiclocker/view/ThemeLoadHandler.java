/*
 * Handles theme load results for LocalLocker on its looper, first dismissing the loading dialog if
 * it is showing. A what of 1 logs the failure, refreshes the themes and toasts. A what of 0 shows
 * the confirm dialog for customizable themes and updates the adapter. A what of 2 requests a
 * deletion, and a what of 3 applies the selected theme and clears the selection.
 */
package mobi.zalvabex.magiclocker.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;

final class ThemeLoadHandler extends Handler {
    final LocalLocker locker;
    ThemeLoadHandler(LocalLocker owner) {
        super();
        locker = owner;
    }

    public final void handleMessage(Message message) {
        try {

            // The null check covers a dialog that was never created; other errors from dismissing
            // are printed so the message is still handled.
            if (locker.loadingDialog != null) {

                if (locker.loadingDialog.isShowing()) {
                    locker.loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (message.what == 1) {
            Log.e("LocalLocker", "Failed to load : " + message.obj);
            locker.refreshThemes();
            Toast.makeText(locker, R.string.msg_theme_load_failed, Toast.LENGTH_LONG).show();
        } else if (message.what == 0) {

            boolean isSkipHelp =
                    MagicLockerApplication.interProcessMediator.isCurrentThemeCustomizable();
            // isFinishing keeps a dialog from being shown on an activity that is closing, which
            // Android rejects.
            if (isSkipHelp && !locker.isFinishing()) {
                locker.confirmDialog.show();
            }

            locker.themeAdapter.notifyDataSetChanged();
        } else if (message.what == 2) {

            locker.requestDeleteTheme();
        } else {
            if (message.what == 3) {
                synchronized (this) {
                    // With no selected theme nothing is applied, but the selection is still
                    // cleared.
                    if (locker.selectedTheme != null) {
                        // Passes false as the third argument, whereas ThemeInstallHandler
                        // reapplies with true.
                        LocalLocker.applyTheme(locker.selectedTheme.fileName, locker.selectedTheme
                                .metadata.title, false);
                    }

                    LocalLocker.clearSelectedTheme(locker);
                }
            }
        }

    }
}
