package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Samsung Apps in-app purchase SDK's entry point, which cannot be had here.
 * <p>
 * A purchase request is answered on the main thread through the {@link PlasmaListener}. By default
 * the buyer cancels it, so nothing is ever paid; only {@link #setPaying(boolean)} makes purchases
 * succeed (status code 0).
 */
public class Plasma {
	/** Status code of a completed purchase. */
	private static final int STATUS_CODE_SUCCESS = 0;
	/** Status code of a purchase the buyer canceled. */
	private static final int STATUS_CODE_CANCELED = 1;

	private static boolean paying = false;

	private final String itemGroupId;
	private PlasmaListener listener = null;
	private int developerFlag = 0;

	/** Makes the following purchases succeed (true) or be canceled (false, the default). */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public Plasma(String itemGroupId, Activity activity) {
		this.itemGroupId = itemGroupId;
	}

	public void setPlasmaListener(PlasmaListener plasmaListener) {
		listener = plasmaListener;
	}

	public void setDeveloperFlag(int flag) {
		developerFlag = flag;
	}

	/**
	 * Starts buying an item of the group; false if no listener can hear the result.
	 */
	public boolean requestPurchaseItem(final int transactionId, final String itemId) {
		final PlasmaListener target = listener;
		if (target == null) {
			return false;
		}
		Log.i("Plasma", "Purchase of " + itemId + " in group " + itemGroupId + " (developer flag " + developerFlag + ")");
		final boolean paid = paying;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					target.onPurchaseItemFinished(transactionId, STATUS_CODE_SUCCESS, new PurchasedItemInformation());
				} else {
					target.onPurchaseItemFinished(transactionId, STATUS_CODE_CANCELED, null);
				}
			}
		});
		return true;
	}
}
