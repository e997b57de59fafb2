/*
 * Shared setup for the offer wall tests: each test gets a new OfferwallServer with two currencies
 * whose URL is published through the w3i.offerwallUrl property. tearDown stops the server, clears
 * the static session and task manager, and releases any publisher a subclass stored. await and
 * awaitStartedActivity poll a condition while idling the main looper, so results that background
 * requests deliver there become visible to the test.
 */
package com.w3i.offerwall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.server.OfferwallServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in offer wall server for each test and points the offer wall at it. */
public abstract class OfferwallTestBase {
	protected OfferwallServer server;
	protected W3iPublisher publisher;

	@Before
	public void startServer() throws Exception {
		// The currencies come back in this order, Coins then Gems, in spinners and currency lists.
		server = new OfferwallServer("Coins", "Gems");
		System.setProperty("w3i.offerwallUrl", server.getUrl());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("w3i.offerwallUrl");
		// Both are reached through static calls, so they are reset here before the next test runs.
		SessionManager.clearSession();
		AsyncTaskManager.release();
		// Subclasses set publisher; it stays null in a test that never built one.
		if (publisher != null) {
			publisher.release();
		}
	}

	protected static ApplicationInputs inputs(int appId, String packageName) {
		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setAppId(appId);
		inputs.setApplicationName("Test Game");
		inputs.setPublisherUserId("player1");
		inputs.setPackageName(packageName);
		return inputs;
	}

	/** Runs the main looper until the condition holds; the requests run on background threads. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Ten-second deadline; the loop checks the condition first, so one already true returns
		// without idling.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static Intent awaitStartedActivity() throws InterruptedException {
		// getNextStartedActivity removes the intent it returns, so the lambda keeps the one it
		// finds in this one-element array instead of dropping it.
		final Intent[] started = {null};
		await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}
}
