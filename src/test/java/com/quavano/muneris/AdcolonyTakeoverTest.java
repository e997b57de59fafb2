/*
 * Tests Muneris' Adcolony plugin: a "video" takeover loaded through Manager plays in
 * AdColonyOverlay, and its rewards come back as credit messages fetched through Manager. setUp
 * starts the local MunerisServer, points Manager's static URL at it and initializes Manager with
 * the game's package name; tearDown stops the server. heard records the delegate callbacks in
 * order.
 */
package com.quavano.muneris;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jirbo.adcolony.AdColonyOverlay;
import com.quavano.muneris.interfaces.Message;
import com.quavano.muneris.interfaces.MessageDelegate;
import com.quavano.muneris.interfaces.MessagePlugin;
import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.plugins.Adcolony;
import com.quavano.muneris.server.MunerisServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdcolonyTakeoverTest {

	MunerisServer server = new MunerisServer("com.bririfen.amazon.garfieldDefense", "key");
	Activity activity;
	List<String> heard = new ArrayList<String>();
	TakeoverDelegate delegate = new TakeoverDelegate() {
		public boolean takeoverLoadCompleted(Map<String, Object> info) {
			heard.add("loaded");
			return true;
		}

		public void takeoverFinished(Map<String, Object> info) {
			heard.add("finished");
		}

		public void takeoverLoadFailed() {
			heard.add("failed");
		}
	};

	@Before
	public void setUp() throws Exception {
		Manager.munerisURL = server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Manager.InitializeInfo info = new Manager.InitializeInfo();
		info.activity = activity;
		info.appKey = "key";
		info.appVersion = "1.0";
		info.packageName = "com.bririfen.amazon.garfieldDefense";
		Manager.initialize(info);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void playTakeover() {
		Manager.loadTakeover("video", delegate);
		// The takeover starts the overlay as an activity; the test builds it from that intent so
		// it actually runs.
		Robolectric.buildActivity(AdColonyOverlay.class, shadowOf(activity).getNextStartedActivity()).setup();
		// Fifteen seconds of looper time let the video play to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
	}

	List<String> adcolonyCredits() throws Exception {
		final List<String> found = new ArrayList<String>();
		final List<Message[]> received = new ArrayList<Message[]>();
		MessagePlugin.GetMessageOptions options = new MessagePlugin.GetMessageOptions();
		options.types = MessagePlugin.MessageTypes.MUNERIS_MESSAGE_CREDIT;
		// getMessages answers asynchronously; the loop below polls up to 200 × 20 ms, about 4
		// seconds, idling the main looper so the delegate can run, and the assertion requires
		// exactly one answer.
		Manager.getMessages(options, new MessageDelegate() {
			public void receivedMessages(Message[] msgs) {
				received.add(msgs);
				for (Message m : msgs) {
					// Only credits whose ID begins with ADCOLONY_MSG_ are kept, written as
					// type:points.
					if (m.getID().startsWith("ADCOLONY_MSG_"))
						found.add(m.getType() + ":" + m.getPoints());
				}
			}
		});
		for (int i = 0; i < 200 && received.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, received.size());
		return found;
	}

	@Test
	public void takeoverPlaysTheVideoAndItsRewardsComeBackAsOneCredit() throws Exception {
		playTakeover();
		assertEquals("[loaded, finished]", heard.toString());
		// Two plays come back as the single credit "1:20"; asking again finds none, so a credit is
		// returned only once.
		playTakeover();
		assertEquals("[1:20]", adcolonyCredits().toString());
		assertEquals("[]", adcolonyCredits().toString());
	}

	@Test
	public void unknownZoneFailsTheTakeoverAtOnce() {
		// "bonus" is not a configured zone, so the load fails at once and no overlay is started.
		new Adcolony().loadTakeover("bonus", delegate);
		assertEquals("[failed]", heard.toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
