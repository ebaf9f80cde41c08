/*
 * Acts on three app broadcasts, matching the action while ignoring case. For a user-picked
 * wallpaper, the path from the extras is saved through ThemeCustomizationProvider and the
 * wallpaper is refreshed. A refresh request only refreshes the wallpaper, and a reset request
 * calls ThemeSettingsManager.applyDefaults. Any other action is ignored; the intent must carry a
 * non-null action.
 */
package mobi.zalvabex.magiclocker.dao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;

final class ThemeChangeReceiver extends BroadcastReceiver
{
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equalsIgnoreCase("mobi.zalvabex.magiclocker.broadcast.userpref_wallpaper_changed"))
    {
      ThemeCustomizationProvider.saveUserWallpaper(intent.getExtras().getString("extra_data_user_picked_image_path"));
      ThemeSettingsManager.refreshWallpaper(null);
    }
    else if (intent.getAction().equalsIgnoreCase("mobi.zalvabex.magiclocker.broadcast.refresh_current_wallpaper"))
    {
      ThemeSettingsManager.refreshWallpaper(null);
    }
    else if (intent.getAction().equalsIgnoreCase("mobi.zalvabex.magiclocker.broadcast.reset_current_themes_customization"))
    {
      ThemeSettingsManager.applyDefaults();
    }
  }
}
