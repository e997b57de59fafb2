package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.quavano.muneris.android.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Android Market's in-app billing service (bound with the action
 * com.android.vending.billing.MarketBillingService.BIND), which cannot be had here.
 * <p>
 * It answers the billing requests and sends the Market's broadcasts back to the app.
 * Its checkout is reached through the purchase intent it hands out. By default the buyer
 * cancels there, so nothing is ever paid; only {@link #payWith(PrivateKey)} makes the
 * checkout pay, and the purchase data is then signed with the given key. Each request's
 * RESPONSE_CODE is sent after the broadcasts its work sends.
 */
public class MarketBillingService extends Service {
	private static final String CHECKOUT = "com.android.vending.billing.CHECKOUT";

	/** The key that signs paid orders; null leaves every purchase unpaid. */
	private static PrivateKey payingKey = null;

	private static long lastId = 0;

	/** Paid orders by notification ID, until they are confirmed. */
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

	/**
	 * Makes every following checkout pay and sign its purchase data with the key
	 * (null: unpaid again).
	 */
	public static void payWith(PrivateKey key) {
		payingKey = key;
	}

	private final BroadcastReceiver checkout = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getStringExtra("package");
			long requestId = intent.getLongExtra("request_id", 0L);
			if (payingKey == null) {
				Log.i("MarketBillingService", "Checkout canceled by the buyer");
				respond(packageName, requestId, 1);
				return;
			}
			try {
				String notificationId = "notify-" + nextId();
				JSONObject order = new JSONObject();
				order.put("notificationId", notificationId);
				order.put("orderId", "order-" + nextId());
				order.put("packageName", packageName);
				order.put("productId", intent.getStringExtra("item"));
				order.put("purchaseTime", System.currentTimeMillis());
				order.put("purchaseState", 0);
				orders.put(notificationId, order);
				sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName).putExtra("notification_id", notificationId));
				respond(packageName, requestId, 0);
			} catch (Exception e) {
				Log.e("MarketBillingService", "Checkout failed: " + e);
				respond(packageName, requestId, 6);
			}
		}
	};

	private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
		public Bundle sendBillingRequest(Bundle request) {
			String method = request.getString("BILLING_REQUEST");
			String packageName = request.getString("PACKAGE_NAME");
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", 0);
			if ("CHECK_BILLING_SUPPORTED".equals(method)) {
				return response;
			}
			long requestId = nextId();
			response.putLong("REQUEST_ID", requestId);
			if ("REQUEST_PURCHASE".equals(method)) {
				Intent intent = new Intent(CHECKOUT).setPackage(getPackageName()).putExtra("package", packageName)
						.putExtra("request_id", requestId).putExtra("item", request.getString("ITEM_ID"));
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(MarketBillingService.this, (int) requestId, intent, 0));
			} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
				respond(packageName, requestId, sendPurchaseState(packageName, request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS")) ? 0 : 6);
			} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
				for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
					orders.remove(notificationId);
				}
				respond(packageName, requestId, 0);
			} else {
				respond(packageName, requestId, 5);
			}
			return response;
		}
	};

	private static synchronized long nextId() {
		return ++lastId;
	}

	/** Sends the signed purchase data of the notified orders; false if there is none. */
	private boolean sendPurchaseState(String packageName, long nonce, String[] notificationIds) {
		try {
			JSONArray found = new JSONArray();
			for (String notificationId : notificationIds) {
				if (orders.containsKey(notificationId)) {
					found.put(orders.get(notificationId));
				}
			}
			if (found.length() == 0 || payingKey == null) {
				return false;
			}
			String signedData = new JSONObject().put("nonce", nonce).put("orders", found).toString();
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(payingKey);
			signature.update(signedData.getBytes("UTF-8"));
			sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
					.putExtra("inapp_signed_data", signedData)
					.putExtra("inapp_signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));
			return true;
		} catch (Exception e) {
			Log.e("MarketBillingService", "Purchase data could not be signed: " + e);
			return false;
		}
	}

	/** Sends the response code of a request. */
	private void respond(String packageName, long requestId, int responseCode) {
		sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
				.putExtra("request_id", requestId).putExtra("response_code", responseCode));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(checkout, new IntentFilter(CHECKOUT));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(checkout);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
