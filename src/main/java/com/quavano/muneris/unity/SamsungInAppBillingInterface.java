package com.quavano.muneris.unity;

import android.util.Log;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchasedItemInformation;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * The interface for the Samsung InAppBilling extension
 *
 */
public class SamsungInAppBillingInterface {
	
	/**
	 * The Samsung InAppBilling API class
	 */
	private static Plasma plasma;
	
	/**
	 * Get the status of this API
	 * @return the status
	 */
	public static int getStatus(){
		// Read under the monitor because the listener and the purchase runnable write it from
		// other threads. The value is 0 pending, 1 done or 2 error.
		synchronized(monitor){
			return purchaseStatus;
		}
	}
	
	/**
	 * Initialize the Samsung InAppBilling API
	 * @param itemGroupId the id of the item group corresponding the app
	 * @param test whether we should use test mode or not
	 */
	public static void initialize(final String itemGroupId, final boolean test) {
		// Only the purchase-finished callback acts. The two list callbacks are ignored.
		final PlasmaListener listener = new PlasmaListener() {
			
			@Override
			public void onItemInformationListReceived(int arg0, int arg1, ArrayList<ItemInformation> arg2) {
			}
			
			@Override
			public void onPurchaseItemFinished(int arg0, int result, PurchasedItemInformation arg2) {
				Log.i("SamsungInAppBillingInterface", "Purchase " + arg0 + " completed with code: " + result);
				
				synchronized(monitor){
					// Only a result of 0 counts as success. Any other code sets the error status.
					if(result == 0){
						purchaseStatus = PURCHASE_DONE;
					}else{
						purchaseStatus = PURCHASE_ERROR;
					}
				}
			}
			
			@Override
			public void onPurchasedItemInformationListReceived(int arg0, int arg1, ArrayList<PurchasedItemInformation> arg2) {
			}
		};

		// Plasma is created and wired on the UI thread. purchaseItem depends on plasma, which is
		// set only once this runnable has run.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Log.i("SamsungInAppBillingInterface", "Initializing Plasma with group ID " + itemGroupId);
				plasma = new Plasma(itemGroupId, UnityPlayer.currentActivity);
				plasma.setPlasmaListener(listener);
				if(test) plasma.setDeveloperFlag(1);
			}
		});
	}
	
	/**
	 * The purchase status values
	 */
	private static int PURCHASE_PENDING = 0, PURCHASE_DONE = 1, PURCHASE_ERROR = 2;
	
	/**
	 * The current purchase status
	 */
	private static int purchaseStatus = PURCHASE_DONE;

	/**
	 * The synchronization monitor for purchase status
	 */
	private static Object monitor = new Object();
	
	/**
	 * The next request ID
	 */
	private static int requestID = 0;
	
	/**
	 * Purchase an item
	 * @param id the item ID
	 */
	public static void purchaseItem(final String id){
		synchronized(monitor){
			// Only one purchase runs at a time, and calls made while one is pending are ignored.
			// The status starts as done, so the first purchase goes ahead.
			if(purchaseStatus == PURCHASE_PENDING) return;
			purchaseStatus = PURCHASE_PENDING;
		}

		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.i("SamsungInAppBillingInterface", "Purchasing item " + id);
				// Each request takes the next ID. A false return sets the error status here, since
				// it is the only way the pending state is left without a callback.
				if(!plasma.requestPurchaseItem(requestID++, id)){
					synchronized (monitor) {
						Log.e("SamsungInAppBillingInterface", "Request to purchase item " + id + " has failed.");
						purchaseStatus = PURCHASE_ERROR;
					}
				}
			}
			
		});
	}
}
