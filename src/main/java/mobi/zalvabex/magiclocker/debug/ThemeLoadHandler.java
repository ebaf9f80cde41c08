/*
 * Shows the result of a debug theme load in its DebugThemeInfo. Every message first dismisses
 * progressDialog, which onClick must have created. what 1 shows a failure toast and ThemeManager's
 * last error in the output box, what 0 opens MagicLockerActivity, and other codes do nothing more.
 */
package mobi.zalvabex.magiclocker.debug;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.theme.ThemeManager;
import mobi.zalvabex.magiclocker.view.MagicLockerActivity;

final class ThemeLoadHandler extends Handler
{
  final DebugThemeInfo activity;

  ThemeLoadHandler(DebugThemeInfo activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    this.activity.progressDialog.dismiss();

    if (msg.what == 1) {
      Toast.makeText(this.activity, R.string.msg_theme_load_failed, Toast.LENGTH_LONG).show();
      this.activity.outputView.setText(ThemeManager.getLastError()); 
    }else if(msg.what == 0) {
      Intent intent = new Intent();
      intent.setClass(this.activity, MagicLockerActivity.class);
      this.activity.startActivity(intent);
    }
  }
}
