/*
 * Stand-in for the GetJar SDK's "purchase succeeded" result (a billing service that is not rebuilt
 * here). The stand-in page never sends one.
 */
package com.getjar.sdk.response;

public class PurchaseSucceededResponse extends PurchaseResponse {
	public PurchaseSucceededResponse(String productId, String productName, long amount, String transactionId) {
		super(productId, productName, amount, transactionId);
	}
}
