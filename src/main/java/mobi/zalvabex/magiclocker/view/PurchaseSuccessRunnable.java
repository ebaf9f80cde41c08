/*
 * Records a finished reward purchase: it sets the agent's unlock flags according to what the
 * purchase key contains, stores the key through PurchaseManager, shows a toast with the product
 * name and price, and then has the agent refresh its reward state.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.widget.Toast;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.manager.PurchaseManager;

final class PurchaseSuccessRunnable implements Runnable {
	final ThemeCustomizationAgent agent;
	private final String purchaseKey;
	private final String productName;
	private final long price;

	PurchaseSuccessRunnable(ThemeCustomizationAgent agent,
			String purchaseKey, String productName, long price) {
		this.agent = agent;
		this.purchaseKey = purchaseKey;
		this.productName = productName;
		this.price = price;
	}

	@Override
	public final void run() {
		// The combined key is tested first because it also contains "shortcuts" and "settings" and
		// would otherwise fall into the single-item branches.
		if (purchaseKey.contains("shortcuts;settings")) {
			agent.allUnlocked = true;
			agent.shortcutsUnlocked = true;
			agent.moreUnlocked = true;
			// A combined purchase is stored as two keys, each the theme package name plus a
			// suffix, and under its own key, which its row reads.
			PurchaseManager.markUnlocked(purchaseKey);
			PurchaseManager.markUnlocked(new StringBuilder()
					.append(agent.themePackageName).append("shortcuts")
					.toString());
			PurchaseManager.markUnlocked(new StringBuilder()
					.append(agent.themePackageName).append("settings")
					.toString());
		} else if (purchaseKey.contains("shortcuts")) {
			agent.shortcutsUnlocked = true;
			PurchaseManager.markUnlocked(purchaseKey);
		} else if (purchaseKey.contains("settings")) {
			agent.moreUnlocked = true;
			PurchaseManager.markUnlocked(purchaseKey);
		}

		// A key that contains neither text sets no flag and stores nothing, but the toast and the
		// refresh still run.
		Context applicationContext = MagicLockerApplication
				.getInstance().getBaseContext();
		Toast.makeText(
				applicationContext,
				String.format(
						applicationContext
								.getString(R.string.reward_buy_tips),
						productName, price), Toast.LENGTH_LONG).show();
		agent.refreshRewardState();
	}
}
