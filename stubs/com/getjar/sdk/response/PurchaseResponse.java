/*
 * Stand-in for the GetJar SDK's purchase result (a billing service that is not rebuilt here).
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class PurchaseResponse implements Serializable {
	private final String productId;
	private final String productName;
	private final long amount;
	private final String transactionId;

	public PurchaseResponse(String productId, String productName, long amount, String transactionId) {
		this.productId = productId;
		this.productName = productName;
		this.amount = amount;
		this.transactionId = transactionId;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public long getAmount() {
		return amount;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
