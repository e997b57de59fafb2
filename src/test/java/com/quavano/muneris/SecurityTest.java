/*
 * Checks that Security.verifyPurchase accepts purchase data only with a SHA1withRSA signature from
 * the private half of the key whose public half was set as the publisher key, and with a nonce
 * from generateNonce that has not been used yet. Accepted data yields its orders; anything else
 * yields null.
 */
package com.quavano.muneris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.quavano.muneris.unity.Security;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	/**
	 * Signs the UTF-8 bytes and Base64-encodes without line breaks, the form verifyPurchase is
	 * given.
	 */
	static String sign(PrivateKey key, String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	@Test
	public void onlySignedDataWithAnIssuedNonceIsAccepted() throws Exception {
		KeyPair keys = GoogleBillingTest.newKeys();
		PrivateKey key = keys.getPrivate();
		Security.setPublisherKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		String data = "{\"nonce\":" + Security.generateNonce() + ",\"orders\":[{\"notificationId\":\"n1\"}]}";
		// A value that is no valid signature of data is refused.
		assertNull(Security.verifyPurchase(data, "bm90IGEgc2lnbmF0dXJl"));
		assertEquals("n1", Security.verifyPurchase(data, sign(key, data)).get(0).notificationId);
		// The nonce is spent, and one never issued is as unknown.
		assertNull(Security.verifyPurchase(data, sign(key, data)));
		String unknown = "{\"nonce\":1,\"orders\":[{\"notificationId\":\"n1\"}]}";
		assertNull(Security.verifyPurchase(unknown, sign(key, unknown)));
		// Null data and a null signature give null, not an exception.
		assertNull(Security.verifyPurchase(null, null));
	}
}
