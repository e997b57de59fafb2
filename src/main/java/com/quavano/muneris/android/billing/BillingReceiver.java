/*
 * Handles the three billing broadcasts that follow a purchase request and reports each outcome to
 * AndroidInAppBillingInterface. An IN_APP_NOTIFY asks the billing service, through
 * BillingService.sendBillingRequest, for the purchase information behind its notification ID. The
 * PURCHASE_STATE_CHANGED answer is checked with Security.verifyPurchase, and its notification IDs
 * are sent back as a CONFIRM_NOTIFICATIONS request. Each RESPONSE_CODE removes its request ID from
 * BillingService's shared pending set, which unbinds the service once that set is empty.
 */
package com.quavano.muneris.android.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quavano.muneris.unity.AndroidInAppBillingInterface;
import com.quavano.muneris.unity.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * The BillingReceiver class is a {@link BroadcastReceiver} which responds to the
 * following actions from the Android Market: IN_APP_NOTIFY, RESPONSE_CODE, and
 * PURCHASE_STATE_CHANGED. Requests are sent through {@link BillingService} and
 * the result of a purchase is reported to {@link AndroidInAppBillingInterface}.
 */
public class BillingReceiver extends BroadcastReceiver {
    /**
     * Holds the notification ID from the last IN_APP_NOTIFY this instance handled; it is only read
     * later in that same call.
     */
    private String notifyId = null;

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
        Log.i("AndroidInAppBilling", "Got InApp Action: " + action);

        /* Purchase state changed: verify the signed data and confirm
         * every notification ID it contains.
         */
        if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
        	
        	String signedData = intent.getStringExtra("inapp_signed_data");
        	String signature = intent.getStringExtra("inapp_signature");
        	
        	Log.i("AndroidInAppBilling", "Signed Data: " + signedData + ", signature: " + signature + ".");
        	
            List<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
            // A null result and an empty list are both treated as failed verification, so nothing
            // is confirmed and completion is reported with 2.
            if (purchases == null || purchases.isEmpty()) {
            	Log.e("AndroidInAppBilling", "Purchase data could not be verified.");
            	AndroidInAppBillingInterface.completePurchase(2);
            	return;
            }
            List<String> confirmations = new ArrayList<String>();
            for (Security.VerifiedPurchase vp : purchases) {
            	Log.i("AndroidInAppBilling", "Purchase notification ID: " + vp.notificationId);
            	// Purchases without a notification ID are skipped; for example, three verified
            	// purchases of which one has a null ID give a two-element NOTIFY_IDS array.
            	if (vp.notificationId != null) {
            		Log.i("AndroidInAppBilling", "Confirming notification ID: " + vp.notificationId);
            		confirmations.add(vp.notificationId);
            	}
            }
            // When no IDs were collected, no confirmation request is sent and the purchase is
            // still reported with 1.
            if (confirmations.size() > 0) {
            	Bundle request = BillingService.makeRequestBundle("CONFIRM_NOTIFICATIONS");
            	request.putStringArray("NOTIFY_IDS", confirmations.toArray(new String[confirmations.size()]));
            	// A response carrying REQUEST_ID is added to BillingService's pending set, so a
            	// later RESPONSE_CODE broadcast for that ID is what may trigger the unbind.
            	Bundle response = BillingService.sendBillingRequest(request);
            	// Null here means sendBillingRequest caught a RemoteException.
            	if (response == null) {
        			AndroidInAppBillingInterface.completePurchase(2);
        			return;
            	}
            }
			AndroidInAppBillingInterface.completePurchase(1);
        	
        }
        /* In-app notifications. */
        else if (action.equals("com.android.vending.billing.IN_APP_NOTIFY")) {
            notifyId = intent.getStringExtra("notification_id");
            Log.i("AndroidInAppBilling", "Notify ID: " + notifyId);
            
            // The nonce goes with the request; it is not stored in this class.
            long nonce = Security.generateNonce();
            Bundle request = BillingService.makeRequestBundle("GET_PURCHASE_INFORMATION");
        	request.putLong("NONCE", nonce);
        	request.putStringArray("NOTIFY_IDS", new String[] { notifyId });
        	Bundle response = BillingService.sendBillingRequest(request);
        	if (response == null) {
    			AndroidInAppBillingInterface.completePurchase(2);
        	} else {
        		// Absence of REQUEST_ID reads as -1, which is reported as a failure; in that case
        		// sendBillingRequest also added nothing to the pending set.
        		long requestId = response.getLong("REQUEST_ID", -1);
	        	if (requestId == -1) {
	        		Log.e("AndroidInAppBilling", "Invalid request ID response code: " + requestId);
	    			AndroidInAppBillingInterface.completePurchase(2);
	        	}
        	}
        	
        }
        /* Response to a request. */
        else if (action.equals("com.android.vending.billing.RESPONSE_CODE")) {
            // A missing response_code defaults to RESULT_ERROR's ordinal, so it takes the error
            // branch; codes are compared by enum ordinal.
            int responseCode = intent.getIntExtra("response_code", Constants.ResponseCode.RESULT_ERROR.ordinal());
            long requestId = intent.getLongExtra("request_id", 0L);
            if (responseCode != Constants.ResponseCode.RESULT_OK.ordinal()) {
            	Log.e("AndroidInAppBilling", "InApp billing error: " + responseCode);
            	AndroidInAppBillingInterface.completePurchase(2);
            }
            // Runs on the error path too, so failed requests still leave the pending set; a
            // missing request_id gives 0, whose removal changes nothing unless 0 was pending.
            BillingService.notifyRequestComplete(requestId);
        }
    }
}
