/*
 * Tests that W3iConnect reports app runs and actions to a local TrackingServer and hands each
 * outcome to a listener. setUp points the w3i.trackingUrl property at the server, gives the device
 * a fixed ANDROID_ID and clears DeviceManager's static fields so the device is built anew for each
 * test. The listener appends every boolean it hears to results, which awaitResults polls while
 * idling the main looper. The tests read the JSON bodies the server recorded to check ids, the
 * first-run flag across repeated runs, and the calls that send nothing or fail.
 */
package com.w3i.advertiser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.w3i.advertiser.server.TrackingServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class W3iConnectTest {

	private TrackingServer server;
	private Activity activity;
	private final List<Boolean> results = new ArrayList<Boolean>();
	private W3iConnect connect;

	@Before
	public void setUp() throws Exception {
		// The server gets app id 17 and action id 23; in reportsRunsAndActions those report true,
		// while app id 99, not given here, ends in false.
		server = new TrackingServer(Arrays.asList(17), Arrays.asList(23));
		System.setProperty("w3i.trackingUrl", server.getUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This id appears in the report's UDIDs array as the entry with Value "a1b2c3".
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		NetworkConnectionManager.getInstance(activity).release();
		// The device is collected once per process; collect it again in this test's environment.
		for (String name : new String[] { "deviceManager", "device" }) {
			Field field = DeviceManager.class.getDeclaredField(name);
			field.setAccessible(true);
			// A null target works only because both fields are static; clearing both together
			// means no half-built device survives into the test.
			field.set(null, null);
		}
		// results::add records every outcome in arrival order, which is what awaitResults counts
		// and the tests compare.
		connect = new W3iConnect(activity, true, results::add);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("w3i.trackingUrl");
	}

	/** Waits until the listener has heard n results. */
	private void awaitResults(int n) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so
		// results posted there reach the listener. The final assertion fails both on a timeout and
		// on more than n results seen at that moment.
		for (int i = 0; i < 500 && results.size() < n; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(n, results.size());
	}

	/**
	 * Reports are kept in arrival order, so i is the index of the call that produced them.
	 */
	private JsonObject report(int i) {
		return server.getReports().get(i).body;
	}

	@Test
	public void reportsRunsAndActions() throws Exception {
		connect.appWasRun(17);
		awaitResults(1);
		assertEquals("AppWasRun", server.getReports().get(0).operation);
		assertEquals(17, report(0).get("AppId").getAsInt());
		assertEquals("false", report(0).get("IsHacked").getAsString());
		assertTrue(report(0).get("IsFirstRun").getAsBoolean());
		assertTrue(report(0).getAsJsonArray("UDIDs").toString().contains("{\"Type\":4,\"Value\":\"a1b2c3\"}"));

		// The same app a second time: the first successful run has been recorded, so IsFirstRun is
		// now false.
		connect.appWasRun(17);
		awaitResults(2);
		assertEquals(false, report(1).get("IsFirstRun").getAsBoolean());

		connect.actionTaken(23);
		awaitResults(3);
		assertEquals("ActionTaken", server.getReports().get(2).operation);
		assertEquals(23, report(2).get("ActionId").getAsInt());

		// The fourth result is false while the three before are true, which the list comparison
		// checks in order.
		connect.appWasRun(99);
		awaitResults(4);
		assertEquals(Arrays.asList(true, true, true, false), results);
	}

	@Test
	public void sendsNothingForNegativeIdOrWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the first run is not sent; the network is restored before the
		// negative-id calls, so those are skipped for their id alone.
		shadowOf(cm).setActiveNetworkInfo(null);
		connect.appWasRun(17);
		shadowOf(cm).setActiveNetworkInfo(network);
		connect.appWasRun(-1);
		connect.actionTaken(-1);
		connect.actionTaken(23);
		awaitResults(1);
		assertEquals(1, server.getReports().size());
		assertEquals(23, report(0).get("ActionId").getAsInt());
		// Only the action with id 23 reached the server, and its IsFirstRun is still true because
		// the earlier app run was never sent.
		assertTrue(report(0).get("IsFirstRun").getAsBoolean());
	}

	@Test
	public void unansweredReportIsNoSuccess() throws Exception {
		// With the server gone the report gets no answer: the listener hears false and the
		// first-run flag stays set.
		server.stop();
		connect.appWasRun(17);
		awaitResults(1);
		assertEquals(false, results.get(0));
		assertTrue(new SharedPreferenceManager(activity).isFirstRun());
	}
}
