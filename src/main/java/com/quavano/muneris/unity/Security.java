package com.quavano.muneris.unity;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks the purchase data the Android Market sends. The data is signed with the
 * publisher's private key and carries back a nonce that this class made, so neither
 * forged nor replayed data is accepted.
 */
public class Security {

	/**
	 * An order found in verified purchase data.
	 */
	public static class VerifiedPurchase {
		/** The Market's notification ID for the order, to be confirmed; may be null. */
		public String notificationId;
	}

	/** The publisher's public key, null until a valid one is set. */
	private static PublicKey publicKey = null;

	/** Nonces handed out and not yet seen in verified data. */
	private static Set<Long> knownNonces = new HashSet<Long>();

	private static SecureRandom random = new SecureRandom();

	/**
	 * Sets the publisher's key.
	 * @param key the Base64 encoded X.509 RSA public key
	 */
	public static void setPublisherKey(String key) {
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		} catch (Exception e) {
			Log.e("AndroidInAppBilling", "Invalid publisher key: " + e);
			publicKey = null;
		}
	}

	/**
	 * Makes a random nonce and remembers it until verifyPurchase sees it.
	 */
	public static synchronized long generateNonce() {
		long nonce = random.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	/**
	 * Verifies the signature of the signed data with the publisher's key and checks its nonce.
	 * @param signedData the JSON purchase data
	 * @param signature its Base64 SHA1withRSA signature
	 * @return the orders in the data, or null if the data is not verified
	 */
	public static synchronized List<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		if (signedData == null || signature == null || publicKey == null) {
			return null;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes("UTF-8"));
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.e("AndroidInAppBilling", "Signature does not match the data.");
				return null;
			}
			JSONObject data = new JSONObject(signedData);
			if (!knownNonces.remove(data.optLong("nonce"))) {
				Log.e("AndroidInAppBilling", "Unknown nonce: " + data.optLong("nonce"));
				return null;
			}
			List<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			JSONArray orders = data.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				VerifiedPurchase purchase = new VerifiedPurchase();
				purchase.notificationId = orders.getJSONObject(i).optString("notificationId", null);
				purchases.add(purchase);
			}
			return purchases;
		} catch (Exception e) {
			Log.e("AndroidInAppBilling", "Purchase data could not be read: " + e);
			return null;
		}
	}
}
