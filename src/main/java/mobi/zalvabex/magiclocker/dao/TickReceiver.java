/*
 * Receives the time broadcasts that ClockDateFormatter registers and hands each one to the owner's
 * handler as a RefreshTickTask, so onReceive itself does no refresh work.
 */
package mobi.zalvabex.magiclocker.dao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TickReceiver extends BroadcastReceiver
{
  final ClockDateFormatter owner;

  TickReceiver(ClockDateFormatter owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    this.owner.handler.post(new RefreshTickTask(this));
  }
}
