/*
 * Receives the loader thread's message, dismisses the progress dialog and, for message 0, shows a
 * dialog that lists the loaded apps; the activity itself handles the picked row.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import mobi.zalvabex.magiclocker.resources.R;

final class ShortcutHandler extends Handler {

    final ThemeCustomizationShortcutsActivity activity;

    ShortcutHandler(ThemeCustomizationShortcutsActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        // The progress dialog is dismissed for any message, not just 0.
        activity.progressDialog.dismiss();
        if (message.what == 0) {
            if (!activity.isFinishing()) {
                // The adapter is built once and reused, because it wraps the same appList that the
                // loader updates.
                if (activity.appAdapter == null) {
                    activity.appAdapter = new ShortcutListAdapter(activity, activity.appList);
                }

                AlertDialog dlg = new AlertDialog.Builder(activity)
                        .setTitle(R.string.select_app_title)
                        .setAdapter(activity.appAdapter, activity)
                        .create();

                dlg.show();
            }
        }
    }
}
