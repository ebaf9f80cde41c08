/*
 * Receives GetJar SDK results as a Bundle and scans its values, dispatching on each value's
 * response type. A successful purchase is logged and forwarded to the ThemeCustomizationAgent with
 * product id, name and amount, after which scanning stops; a close response also stops it.
 * Blacklisted, other purchase, device-unsupported and unknown responses are only logged through
 * the SDK Logger. The agent can be replaced with setAgent after construction.
 */
package mobi.zalvabex.magiclocker.service;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.DeviceUnsupportedResponse;
import com.getjar.sdk.response.PurchaseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.getjar.sdk.utilities.Logger;

import java.util.Map;

import mobi.zalvabex.magiclocker.view.ThemeCustomizationAgent;

/**
 * Handles callbacks from GetJar about purchases made.
 */
public class RewardsReceiver extends ResultReceiver {
	Logger logger = new Logger(this);
	private ThemeCustomizationAgent agent = null;

	public RewardsReceiver(ThemeCustomizationAgent agent) {
		// With a null Handler, onReceiveResult runs on whichever thread delivers the result
		// instead of being posted to a looper.
		super(null);
		this.agent = agent;
	}

	public final void setAgent(ThemeCustomizationAgent agent) {
		this.agent = agent;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Bundle key order is not fixed, so which response is seen first depends on the Bundle.
		for (String key : resultData.keySet()) {
			Object value = resultData.get(key);

			// The checks run in order, so a value matching an earlier type never reaches the later
			// branches.
			if (value instanceof PurchaseSucceededResponse) {
				PurchaseSucceededResponse purchaseSucceeded = (PurchaseSucceededResponse) value;

				String productName = purchaseSucceeded.getProductName();
				String productId = purchaseSucceeded.getProductId();
				long amount = purchaseSucceeded.getAmount();

				this.logger
						.debug("onReceiveResult() -- OK: PurchaseSucceededResponse success (productName="
								+ productName
								+ ", amount="
								+ amount
								+ ", transactionId="
								+ purchaseSucceeded.getTransactionId() + ")");
				// The agent must be non-null here; it receives only the first success found.
				this.agent.onGetJarPurchased(productId, productName, amount);
				break;
			} else if (value instanceof BlacklistedResponse) {
				BlacklistedResponse blacklisted = (BlacklistedResponse) value;

				// Log the callback
				this.logger.debug(String.format(
						"Callback from the GetJar SDK [%1$s] [%2$s]", value
								.getClass().getName(), blacklisted.getBlacklistType().name()));
			} else if (value instanceof CloseResponse) {
				// Log the callback
				this.logger.debug(String.format(
						"Callback from the GetJar SDK [%1$s]", value.getClass()
								.getName()));

				// A close response ends the scan, so later values in the Bundle are not logged.
				break;
			} else if (PurchaseResponse.class.isAssignableFrom(value.getClass())) {
				// Extract any useful information
				long itemCost = ((PurchaseResponse) value).getAmount();
				String itemId = ((PurchaseResponse) value).getProductId();
				String itemName = ((PurchaseResponse) value).getProductName();
				String transactionId = ((PurchaseResponse) value)
						.getTransactionId();

				// Log the callback
				this.logger.debug(String
						.format("Callback from the GetJar SDK [%1$s] [itemCost:%2$d itemId:%3$s itemName:%4$s transactionId:%5$s]",
								value.getClass().getName(), itemCost, itemId,
								itemName, transactionId));
			} else if (value instanceof DeviceUnsupportedResponse) {
				DeviceUnsupportedResponse deviceUnsupported = (DeviceUnsupportedResponse) value;
				StringBuilder stringBuilder = new StringBuilder();

				Map<String, String> deviceMetadata = deviceUnsupported
						.getDeviceMetadata();

				// Without metadata the logged detail text is empty.
				if (null != deviceMetadata) {
					stringBuilder.append("\r\ndeviceMetadata:");

					// Each metadata entry is appended on its own CRLF-separated line as key=value.
					for (String key2 : deviceMetadata.keySet()) {
						stringBuilder.append("\r\n");
						stringBuilder.append(key2);
						stringBuilder.append("=");
						stringBuilder.append(deviceMetadata.get(key2));
					}
				}

				// Log the callback
				this.logger.debug(String.format(
						"Callback from the GetJar SDK [%1$s] [%2$s]", value
								.getClass().getName(),
						stringBuilder.toString()));
			} else {
				// An unknown type from the GetJar SDK
				this.logger.debug(String.format(
						"Callback from the GetJar SDK received unrecognized type [%1$s]",
						value.getClass().getName()));
			}
		}
	}
}
