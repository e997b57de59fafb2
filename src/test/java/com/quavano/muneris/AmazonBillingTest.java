/*
 * Walks AmazonInAppBillingInterface through a purchase that fails and one that succeeds;
 * PurchasingManager.setPaying selects which outcome the purchasing side gives, and tearDown sets
 * it back to false so each test begins unpaid. Outcomes are delivered through the main looper, so
 * every check of a final status or of the entitlements follows an idle.
 */
package com.quavano.muneris;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.bririfen.amazon.garfieldDefense.GarfieldDefenseAndroidActivity;
import com.quavano.muneris.unity.AmazonInAppBillingInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest {

	@After
	public void tearDown() {
		PurchasingManager.setPaying(false);
	}

	@Test
	public void purchaseFailsUnpaidAndEntitlesWhenPaid() {
		Robolectric.buildActivity(GarfieldDefenseAndroidActivity.class).setup();
		assertTrue(AmazonInAppBillingInterface.isPurchasingAvailable());
		// The items are passed as one string separated by semicolons.
		AmazonInAppBillingInterface.initialize("sword;shield");
		shadowOf(getMainLooper()).idle();

		assertTrue(AmazonInAppBillingInterface.purchaseItem("sword"));
		assertEquals(1, AmazonInAppBillingInterface.getStatus());
		// A second purchase is refused while the first is still pending.
		assertFalse(AmazonInAppBillingInterface.purchaseItem("shield"));
		shadowOf(getMainLooper()).idle();
		assertEquals(3, AmazonInAppBillingInterface.getStatus());
		AmazonInAppBillingInterface.requestEntitlements();
		assertEquals(1, AmazonInAppBillingInterface.getRestoreStatus());
		shadowOf(getMainLooper()).idle();
		assertEquals(2, AmazonInAppBillingInterface.getRestoreStatus());
		// Unpaid, no entitlements come back; once paid, the owned item is returned with a leading
		// semicolon.
		assertEquals("", AmazonInAppBillingInterface.getEntitlements());

		PurchasingManager.setPaying(true);
		assertTrue(AmazonInAppBillingInterface.purchaseItem("sword"));
		shadowOf(getMainLooper()).idle();
		assertEquals(2, AmazonInAppBillingInterface.getStatus());
		AmazonInAppBillingInterface.requestEntitlements();
		shadowOf(getMainLooper()).idle();
		assertEquals(";sword", AmazonInAppBillingInterface.getEntitlements());
	}
}
