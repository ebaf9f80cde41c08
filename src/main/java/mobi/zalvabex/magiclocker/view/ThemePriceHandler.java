/*
 * Applies fetched prices on the handler's thread: for message 1, arg1 is the product index and
 * arg2 the price, which is stored and marked as no longer pending before the rows are redrawn.
 */
package mobi.zalvabex.magiclocker.view;

import android.os.Handler;
import android.os.Message;

final class ThemePriceHandler extends Handler {
	final ThemeCustomizationAgent agent;

	ThemePriceHandler(ThemeCustomizationAgent agent) {
		super();

		this.agent = agent;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			((PurchaseState) agent.rewardAdapter.purchaseStates
					.get(msg.arg1)).price = msg.arg2;
			((PurchaseState) agent.rewardAdapter.purchaseStates
					.get(msg.arg1)).pending = false;
			agent.rewardAdapter.notifyDataSetChanged();
		}
	}
}
