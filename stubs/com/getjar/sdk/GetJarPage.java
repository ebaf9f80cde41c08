/*
 * Stand-in for the GetJar SDK's purchase page (a billing service that is not rebuilt here). It
 * answers unpaid: showing the page sells nothing and reports only that the page was closed. The
 * recommended price of a product is the amount the product was created with.
 */
package com.getjar.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.getjar.sdk.listener.RecommendedPriceListener;
import com.getjar.sdk.response.CloseResponse;

public class GetJarPage {
	private final ResultReceiver receiver;
	private Product product;

	public GetJarPage(Context context, ResultReceiver receiver) {
		this.receiver = receiver;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void showPage() {
		Bundle result = new Bundle();
		result.putSerializable("close", new CloseResponse());
		receiver.send(0, result);
	}

	public void getRecommendedPrice(Product product, RecommendedPriceListener listener) {
		listener.recommendedPriceEvent(product.getAmount());
	}
}
