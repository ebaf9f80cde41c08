/*
 * Runnable that TickReceiver posts to its owner's handler; running it calls refreshTime on that
 * handler's thread.
 */
package mobi.zalvabex.magiclocker.dao;

final class RefreshTickTask
  implements Runnable
{
  final TickReceiver receiver;

  RefreshTickTask(TickReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void run()
  {
    this.receiver.owner.refreshTime();
  }
}
