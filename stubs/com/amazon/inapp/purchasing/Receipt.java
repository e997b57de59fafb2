package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon Appstore SDK's receipt of a bought item, which cannot be had here.
 */
public class Receipt {
	private final String sku;

	Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
