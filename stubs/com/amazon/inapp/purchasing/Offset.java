package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon Appstore SDK's position in the receipt history, which cannot be had
 * here. The stand-in store keeps no history beyond its receipts, so only the beginning exists.
 */
public class Offset {
	public static final Offset BEGINNING = new Offset();

	private Offset() {
	}
}
