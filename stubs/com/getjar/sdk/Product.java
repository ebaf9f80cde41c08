/*
 * Stand-in for the GetJar SDK's Product (a billing service that is not rebuilt here): a product id,
 * its name and description, and the amount the app asks for it.
 */
package com.getjar.sdk;

public class Product {
	private final String productId;
	private final String productName;
	private final String productDescription;
	private final long amount;

	public Product(String productId, String productName, String productDescription, long amount) {
		this.productId = productId;
		this.productName = productName;
		this.productDescription = productDescription;
		this.amount = amount;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public long getAmount() {
		return amount;
	}
}
