package mobi.zalvabex.magiclocker.view;

import android.util.Log;

import com.getjar.sdk.listener.RecommendedPriceListener;

/**
 * Receives the recommended price from GetJar and passes it to the agent's
 * handler together with the product index.
 * 
 */
final class PricePoller implements RecommendedPriceListener {
	final ThemeCustomizationAgent agent;
	private final int index;

	PricePoller(ThemeCustomizationAgent agent, int index) {
		this.agent = agent;
		this.index = index;
	}

	@Override
	public final void recommendedPriceEvent(long price) {
		try {
			// Price is narrowed to int to fit arg2, so values beyond int range wrap. The index
			// goes in arg1.
			this.agent.handler.sendMessage(this.agent.handler
					.obtainMessage(1, this.index, (int) price, null));
		} catch (Exception e) {
			Log.e("GetJar", "receiveRecommendedPrice() failed:" + e);
		}
	}
}
