package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for the Amazon Appstore in-app purchasing SDK's observer, which cannot be had here.
 * {@link PurchasingManager} calls it back on the main thread; each callback does nothing unless
 * overridden.
 */
public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
