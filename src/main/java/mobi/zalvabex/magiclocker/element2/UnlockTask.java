/*
 * TimerTask run on the trigger's Timer thread that fires the action named by its owner's target at
 * that moment; it does nothing if the target or its name is null.
 */
package mobi.zalvabex.magiclocker.element2;

import java.util.TimerTask;

import mobi.zalvabex.magiclocker.action.ActionRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;

final class UnlockTask extends TimerTask {
    
    final TriggerElement owner;

    UnlockTask(TriggerElement triggerElement) {
        this.owner = triggerElement;
    }

    public final void run() {
        ResourceBinding target = this.owner.target;
        FormattedText name = target != null ? target.getName() : null;
        if (name != null) {
            ActionRegistry.trigger(name.format());
        }
    }

}
