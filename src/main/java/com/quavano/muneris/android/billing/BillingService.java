/*
 * Binds to the Market billing service, checks that billing is supported and launches the purchase
 * flow for the item named by AndroidInAppBillingInterface. All shared state is static: the service
 * stub, the last constructed instance, the bound flag and the set of pending request IDs.
 * bindToService posts bindService to the Unity activity's UI thread; onServiceConnected stores the
 * stub, sends CHECK_BILLING_SUPPORTED and, on success, posts the REQUEST_PURCHASE call.
 * sendBillingRequest, also used by BillingReceiver, records every returned REQUEST_ID, and
 * notifyRequestComplete removes them and unbinds once none remain. Requests therefore work only
 * between onServiceConnected and unbind, while billingService is set.
 */
package com.quavano.muneris.android.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quavano.muneris.unity.AndroidInAppBillingInterface;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

/**
 * This class sends Android in-app billing messages and receives responses. All
 * of these request/response conversations are asynchronous.
 * <p>
 * Once bound to the Market billing service it checks that billing is supported
 * and then sends a purchase request for the item named by
 * {@link AndroidInAppBillingInterface#getPurchaseName()}. The billing service uses the
 * {@link IMarketBillingService} interface to make a billing request of the
 * Android Market application running on the device. Pending request IDs are
 * tracked and the service is unbound when all of them have completed.
 */
public class BillingService extends Service implements ServiceConnection {
	/** The Android in-app billing service. */
	private static IMarketBillingService billingService;
	
	/**
	 * Set by the constructor; notifyRequestComplete calls unbind through it, so an instance must
	 * exist before any request completes.
	 */
	private static BillingService instance = null;
	/**
	 * IDs returned by the billing service that have not yet had a RESPONSE_CODE; a repeated ID is
	 * stored once.
	 */
	private static Set<Long> pendingResponses = new HashSet<Long>(); 
	
	public static int getPendingResponseCount() {
		return pendingResponses.size();
	}
	
	public BillingService() {
		instance = this;
	}

	// Binder given to clients
    private final IBinder binder = new LocalBinder();

    /**
     * Set to true as soon as the bind is posted, before bindService actually runs, and cleared on
     * the UI thread when unbinding.
     */
    static boolean isBound = false; 
    
    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        BillingService getService() {
            return BillingService.this;
        }
    }
    
    public static boolean isBound() {
    	return isBound;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
	/**
	 * Every request carries API version 1 and the current Unity activity's package name, so
	 * UnityPlayer.currentActivity must be set.
	 */
	public static Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", UnityPlayer.currentActivity.getPackageName());
        return request;
    }

    /**
     * With pending {5, 7}, completing 5 leaves one entry and the service stays bound; completing 7
     * then empties the set and unbinds. An unknown ID leaves the set unchanged but still unbinds
     * if it is already empty.
     */
    public static void notifyRequestComplete(long requestId) {
    	Log.i("AndroidInAppBilling", "Removing response code: " + requestId);
    	pendingResponses.remove(requestId);
    	Log.i("AndroidInAppBilling", "Responses left: " + pendingResponses.size());
    	if (pendingResponses.isEmpty()) {
    		Log.i("AndroidInAppBilling", "All requests completed, unbinding service");
    		instance.unbind();
    	}
    }
    
    private static void performPurchaseRequest() {
    	
		// Both the request and the launch of the purchase screen are posted to the Unity
		// activity's UI thread, so the request is sent asynchronously after onServiceConnected
		// returns.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
		    	Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		    	request.putString("ITEM_ID", AndroidInAppBillingInterface.getPurchaseName());
		    	Bundle response = sendBillingRequest(request);
		    	if (response == null) {
		    		Log.e("AndroidInAppBilling", "Error sending purchase request!");
		    		AndroidInAppBillingInterface.completePurchase(2);
		    	} else { 
		    		// The returned PURCHASE_INTENT is first started through the activity as an
		    		// intent sender with no extra flags.
		    		PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
		    		try {
		    			UnityPlayer.currentActivity.startIntentSender(pendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
		    		} catch (Exception e) {
		    			// Fall back to sending the pending intent directly
		    			try {
		    				// If that throws, the pending intent is sent directly; only a
		    				// CanceledException from this fallback is reported as a failure.
		    				pendingIntent.send(UnityPlayer.currentActivity, 0, new Intent());
		    			} catch (PendingIntent.CanceledException e1) {
		    				Log.e("AndroidInAppBilling", "Error while launching purchase activity: " + e1);
		    				AndroidInAppBillingInterface.completePurchase(2);
		    			}
		    		}
		    	}
			}
		});
    	
    }
    
    /**
     * Requires billingService to be set; only a RemoteException is caught and turned into a null
     * return.
     */
    public static Bundle sendBillingRequest(Bundle bundle) {
    	Bundle response = null;
    	Log.i("AndroidInAppBilling", "Sending billing request: " + bundle.getString("BILLING_REQUEST"));
        try {
            response = billingService.sendBillingRequest(bundle);
            // Tracking happens here for every request type, including CHECK_BILLING_SUPPORTED,
            // whenever the response includes REQUEST_ID.
            if (response.containsKey("REQUEST_ID")) {
            	Log.i("AndroidInAppBilling", "Adding pending request: " + response.getLong("REQUEST_ID"));
            	pendingResponses.add(response.getLong("REQUEST_ID"));
            }
        } catch (RemoteException e) {
            Log.e("AndroidInAppBilling", "Request error (" + bundle.getString("BILLING_REQUEST") + "): " + e.toString());
            response = null;
        }
        return response;
    }
        
	public void bindToService() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Binds through the application context to the Market package's billing action,
				// with this object as the connection callback.
				boolean result = UnityPlayer.currentActivity.getApplicationContext().bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), BillingService.this, Context.BIND_AUTO_CREATE);
				if (result) {
				}
			}
		});
		isBound = true;
	}
    
    /**
     * billingService is cleared at once on the calling thread, while unbindService and the flag
     * reset run later on the UI thread; any request in between gets no stub.
     */
    public void unbind() {
    	if (isBound) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					UnityPlayer.currentActivity.getApplicationContext().unbindService(BillingService.this);
					isBound = false;
				}
			});
	    	billingService = null;
    	}
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        return 1;  
    }   

    @Override
    public void onDestroy() {
    }

    @Override
	public void onServiceConnected(ComponentName className, IBinder service) {
    	Log.i("AndroidInAppBilling", "Service connected!");
        // Wraps the raw binder in the AIDL stub that sendBillingRequest uses.
        billingService = IMarketBillingService.Stub.asInterface(service);
        Bundle b = sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
        // A missing RESPONSE_CODE reads as 0 from the Bundle, and the value is compared with
        // RESULT_OK's ordinal.
        if (b != null && b.getInt("RESPONSE_CODE") == Constants.ResponseCode.RESULT_OK.ordinal()) {
        	Log.i("AndroidInAppBilling", "Billing supported, starting purchase request.");
        	performPurchaseRequest();
        } else {
        	Log.e("AndroidInAppBilling", "Billing service is not supported!");
			AndroidInAppBillingInterface.completePurchase(2);
        }
    }

    @Override
	public void onServiceDisconnected(ComponentName className) {
    	Log.i("AndroidInAppBilling", "Service disconnected!");
    }
}
