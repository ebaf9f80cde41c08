/*
 * Handles a tap on a reward row, where the tapped position is the product index. With the
 * alternative store, the price is paid from the agent's reward points through a com.waps call
 * unless the item is already unlocked. Otherwise the GetJar page for the product is opened.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.getjar.sdk.Product;

import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.h.StorageUtils;

/**
 * Handle user's choice for purchase or offer
 * 
 */
final class PurchaseClickListener implements DialogInterface.OnClickListener {
	final ThemeCustomizationAgent agent;

	PurchaseClickListener(ThemeCustomizationAgent agent) {
		this.agent = agent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (StorageUtils.useAlternativeStore()) {
			int price = (int) ((PurchaseState) agent.rewardAdapter.purchaseStates
					.get(which)).price;
			int leftGold = agent.rewardPoints - price;
			Product p = (Product) agent.rewardAdapter.getItem(which);

			// Positions 0, 1 and 2 map to the shortcuts, more and all flags, and a set flag only
			// brings up the already-purchased message.
			if ((agent.shortcutsUnlocked && which == 0)
					|| (agent.moreUnlocked && which == 1)
					|| (agent.allUnlocked && which == 2)) {
				Toast.makeText(agent, R.string.reward_item_purchased,
						Toast.LENGTH_LONG).show();
			} else {
				// Points must stay above zero after paying: with 100 points, a price of 100 leaves
				// 0 and is refused.
				if (leftGold > 0) {
					com.waps.b.a((Context) agent).a(price, agent);

					agent.onGetJarPurchased(p.getProductId(),
							p.getProductName(), price);
					agent.rewardPoints = leftGold;
				} else {
					Toast.makeText(agent,
							R.string.reward_gold_not_enough, Toast.LENGTH_LONG)
							.show();
				}
			}
		} else {
			try {
				// Failures from dismissing dialog 732 are ignored, so that step can fail without
				// stopping the page from opening.
				agent.dismissDialog(732);
			} catch (Exception exception) {
			}
			try {
				Product p = (Product) agent.rewardAdapter.getItem(which);
				agent.getRewardsReceiver().setAgent(agent);

				agent.getJarPage().setProduct(p);
				agent.getJarPage().showPage();
				agent.removeDialog(0);
			} catch (Exception e) {
				Log.e("ThemeCustomizationAgent",
						"GetJar receiveRecommendedPrice() failed", e);
			}
		}
	}
}
