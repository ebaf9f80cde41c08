package mobi.zalvabex.magiclocker.view;

import mobi.zalvabex.magiclocker.security.UnlockCallback;

final class ActionDispatcher implements UnlockCallback {
	final MagicLockerActivity view;

	ActionDispatcher(MagicLockerActivity activity) {
		this(activity, (byte) 0);
	}

	private ActionDispatcher(MagicLockerActivity activity, byte marker) {
		this.view = activity;
	}

	@Override
	public final void performPendingAction() {
		if (view.pendingAction == PendingAction.DO_ACTION) {
			view.openTarget(view.pendingTarget, true);
		} else if (view.pendingAction == PendingAction.MENU_HANDLE) {
			view.startSettingForMenu(view.pendingMenuItemId);
		}
	}
}
