package com.samsungapps.plasma;

import java.util.ArrayList;

/**
 * Stand-in for the Samsung Apps in-app purchase SDK's listener, which cannot be had here.
 * {@link Plasma} calls it on the main thread.
 */
public interface PlasmaListener {
	public void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> itemInformationList);

	public void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation purchasedItemInformation);

	public void onPurchasedItemInformationListReceived(int transactionId, int statusCode, ArrayList<PurchasedItemInformation> purchasedItemInformationList);
}
