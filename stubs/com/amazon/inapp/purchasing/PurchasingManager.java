package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Amazon Appstore in-app purchasing SDK's entry point, which cannot be had here.
 * <p>
 * It answers the registered observer on the main thread, in sandbox mode. A purchase fails by
 * default, so no receipt is ever made; only {@link #setPaying(boolean)} makes purchases succeed,
 * each adding a receipt for its SKU that later purchase updates report.
 */
public class PurchasingManager {
	private static BasePurchasingObserver observer = null;
	private static boolean paying = false;
	private static final Set<Receipt> receipts = new HashSet<Receipt>();

	/** Makes the following purchases succeed (true) or fail (false, the default). */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				purchasingObserver.onSdkAvailable(true);
			}
		});
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset) {
		final PurchaseUpdatesResponse response;
		synchronized (receipts) {
			response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, new HashSet<Receipt>(receipts));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(response);
			}
		});
	}

	public static void initiatePurchaseRequest(String sku) {
		final PurchaseResponse response;
		synchronized (receipts) {
			if (paying) {
				receipts.add(new Receipt(sku));
			}
			response = new PurchaseResponse(paying ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(response);
			}
		});
	}
}
