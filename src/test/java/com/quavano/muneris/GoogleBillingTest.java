/*
 * Tests AndroidInAppBillingInterface against MarketBillingService, bound where the Market's
 * billing service would be. setUp launches the game activity, registers that binding and
 * initializes billing with the Base64 public key of an RSA pair; MarketBillingService.payWith
 * chooses whether an order is paid and which private key signs it, and tearDown clears that
 * choice. Results arrive through the main looper, so status checks follow an idle.
 */
package com.quavano.muneris;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;
import com.bririfen.amazon.garfieldDefense.GarfieldDefenseAndroidActivity;
import com.quavano.muneris.android.billing.BillingService;
import com.quavano.muneris.unity.AndroidInAppBillingInterface;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
	static KeyPair keys;

	/**
	 * Generates a 1024-bit RSA pair.
	 */
	static KeyPair newKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(GarfieldDefenseAndroidActivity.class).setup();
		// The host binds the Market stand-in where the Market would be.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", MarketBillingService.class.getName()),
				Robolectric.setupService(MarketBillingService.class).onBind(null));
		// The pair is kept in a static field, so only the first setUp pays for generating it.
		if (keys == null) {
			keys = newKeys();
		}
		// getEncoded gives the X.509 form of the public key; NO_WRAP keeps the Base64 text on one
		// line.
		AndroidInAppBillingInterface.initialize(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
	}

	@After
	public void tearDown() {
		MarketBillingService.payWith(null);
	}

	@Test
	public void unpaidPurchaseFailsAndFreesTheNext() {
		assertTrue(AndroidInAppBillingInterface.purchaseItem("coins"));
		assertEquals(0, AndroidInAppBillingInterface.getStatus());
		// Refused while the first purchase is still pending.
		assertFalse(AndroidInAppBillingInterface.purchaseItem("coins"));
		shadowOf(getMainLooper()).idle();
		assertEquals(2, AndroidInAppBillingInterface.getStatus());
		// Once the unpaid purchase completes, the service is unbound and a new purchase is
		// accepted again.
		assertFalse(BillingService.isBound());
		assertTrue(AndroidInAppBillingInterface.purchaseItem("coins"));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void paidPurchaseIsVerifiedAndConfirmed() {
		MarketBillingService.payWith(keys.getPrivate());
		assertTrue(AndroidInAppBillingInterface.purchaseItem("coins"));
		shadowOf(getMainLooper()).idle();
		assertEquals(1, AndroidInAppBillingInterface.getStatus());
		// The confirmed order leaves no response waiting.
		assertEquals(0, BillingService.getPendingResponseCount());
		assertFalse(BillingService.isBound());
	}

	@Test
	public void orderSignedWithAnotherKeyIsRefused() throws Exception {
		// The order is signed with a freshly made key, so checking it against the registered
		// public key fails and the purchase ends with status 2, as an unpaid one does.
		MarketBillingService.payWith(newKeys().getPrivate());
		assertTrue(AndroidInAppBillingInterface.purchaseItem("coins"));
		shadowOf(getMainLooper()).idle();
		assertEquals(2, AndroidInAppBillingInterface.getStatus());
		assertFalse(BillingService.isBound());
	}
}
