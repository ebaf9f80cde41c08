package mobi.zalvabex.magiclocker.element2;

import java.util.TimerTask;

import mobi.zalvabex.magiclocker.action.ActionRegistry;

/**
 * Runs on the Timer's background thread after the unlock delay.
 */
final class UnlockTask extends TimerTask {
    
    final TriggerElement owner;

    UnlockTask(TriggerElement triggerElement) {
        this.owner = triggerElement;
    }

    public final void run() {
        // clear may null the target before the delay ends, in which case nothing fires.
        if (this.owner.target != null && this.owner.target.getName() != null) {
            ActionRegistry.trigger(this.owner.target.getName().format());
        }
    }

}
