/*
 * Receives the loader's result on the handler's thread: every message closes the progress dialog,
 * and message 0, sent once the shortcut list is ready, opens a chooser over that list with the
 * setting screen as its click listener.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import mobi.zalvabex.magiclocker.R;

final class CustomizationHandler extends Handler {
    final CustomizationSetting setting;

    CustomizationHandler(CustomizationSetting setting) {
        super();

        this.setting = setting;
    }

    @Override
    public final void handleMessage(Message msg) {
        setting.progressDialog.dismiss();

        if (msg.what == 0) {
            new AlertDialog.Builder(setting).setTitle(R.string.theme_customization_shortcut_chooser).setAdapter(setting.shortcutAdapter, setting).create().show();
        }

    }
}
