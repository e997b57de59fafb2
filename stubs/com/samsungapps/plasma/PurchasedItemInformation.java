package com.samsungapps.plasma;

/**
 * Stand-in for the Samsung Apps in-app purchase SDK's record of a bought item, which cannot be
 * had here. The game reads nothing from it.
 */
public class PurchasedItemInformation {
	PurchasedItemInformation() {
	}
}
