/*
 * After an unlock succeeds, runs the action the activity stored beforehand: opening its pending
 * target or starting the setting for its pending menu item; any other pendingAction value does
 * nothing.
 */
package mobi.zalvabex.magiclocker.view;

import mobi.zalvabex.magiclocker.security.UnlockCallback;

final class ActionDispatcher implements UnlockCallback {
	final MagicLockerActivity activity;

	ActionDispatcher(MagicLockerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void performPendingAction() {
		if (activity.pendingAction == PendingAction.DO_ACTION) {
			activity.openTarget(activity.pendingTarget, true);
		} else if (activity.pendingAction == PendingAction.MENU_HANDLE) {
			activity.startSettingForMenu(activity.pendingMenuItemId);
		}
	}
}
