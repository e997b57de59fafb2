/*
 * Drives the billing interface's purchase flow against the Plasma library. purchaseItem only
 * queues the work, so getStatus still reads 0 right after the call; it reads 2 once the unpaid
 * attempt has run on the main looper, and 1 after Plasma.setPaying(true) lets the next attempt go
 * through.
 */
package com.quavano.muneris;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bririfen.amazon.garfieldDefense.GarfieldDefenseAndroidActivity;
import com.quavano.muneris.unity.SamsungInAppBillingInterface;
import com.samsungapps.plasma.Plasma;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungBillingTest {

	@After
	public void tearDown() {
		// setPaying is called statically, so the flag outlives the test; resetting it keeps later
		// tests unpaid.
		Plasma.setPaying(false);
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsWhenPaid() {
		Robolectric.buildActivity(GarfieldDefenseAndroidActivity.class).setup();
		SamsungInAppBillingInterface.initialize("100000000001", true);
		SamsungInAppBillingInterface.purchaseItem("000000000001");
		assertEquals(0, SamsungInAppBillingInterface.getStatus());
		// Running the main looper carries out the queued purchase.
		shadowOf(getMainLooper()).idle();
		assertEquals(2, SamsungInAppBillingInterface.getStatus());

		Plasma.setPaying(true);
		SamsungInAppBillingInterface.purchaseItem("000000000001");
		shadowOf(getMainLooper()).idle();
		assertEquals(1, SamsungInAppBillingInterface.getStatus());
	}
}
