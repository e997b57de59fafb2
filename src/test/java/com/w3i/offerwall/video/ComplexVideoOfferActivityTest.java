/*
 * Tests ComplexVideoOfferActivity and HttpRedirectResolver against the local OfferwallServer. The
 * video test loads a single video offer, then clicks it three times, each click's answer starting
 * a fresh video screen that is built from the started intent. The screens end by their button, by
 * an error followed by completion, and by completion alone, and only the last credits the player.
 * The redirect test follows a cycle of redirects and checks the address where resolving stops.
 */
package com.w3i.offerwall.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.w3i.offerwall.OfferwallTestBase;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.enums.SortOrder;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.server.OfferwallServer;
import com.w3i.offerwall.task.ProcessCompleteListener;
import com.w3i.offerwall.task_.HttpRedirectResolver;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ComplexVideoOfferActivityTest extends OfferwallTestBase {
	@Before
	public void setUp() {
		publisher = new W3iPublisher(RuntimeEnvironment.getApplication(), inputs(7, "com.example.game"));
	}

	/** Clicks the video offer; the click's answer starts the video screen, built here. */
	private static ComplexVideoOfferActivity clickVideoOffer() throws InterruptedException {
		// Saving the click of the first loaded offer makes the server answer with the video URL,
		// which starts the screen whose intent is built here.
		AsyncTaskManager.getInstance().saveOfferClick(OfferManager.getInstance().get(0));
		return Robolectric.buildActivity(ComplexVideoOfferActivity.class, awaitStartedActivity()).setup().get();
	}

	/**
	 * Depth-first with children searched before the view itself; returns the first match, or null
	 * when none exists.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) ? type.cast(view) : null;
	}

	private static ShadowVideoView video(ComplexVideoOfferActivity screen) {
		return shadowOf(find(screen.getWindow().getDecorView(), VideoView.class));
	}

	@Test
	public void videoPlaysClosesOnDemandAndOnlyACompletedVideoRequestsTheActionUrl() throws Exception {
		OfferwallServer.Offer offer = server.addOffer("Trailer", 5);
		offer.video = true;
		final boolean[] loaded = {false};
		AsyncTaskManager.getInstance().getQualifiedOffers(RuntimeEnvironment.getApplication(), OfferManager.getInstance().getDownloadParams(SortOrder.FEATURED), new ProcessCompleteListener() {
			public void onSuccess() {
				loaded[0] = true;
			}

			public void onFailure() {
			}
		});
		await(() -> loaded[0]);

		ComplexVideoOfferActivity screen = clickVideoOffer();
		assertEquals(server.getUrl() + "/Video/" + offer.id + ".mp4", video(screen).getVideoPath());
		assertEquals(ShadowVideoView.START, video(screen).getCurrentVideoState());
		// The first Button found closes the screen without the video completing.
		find(screen.getWindow().getDecorView(), android.widget.Button.class).performClick();
		assertTrue(screen.isFinishing());

		screen = clickVideoOffer();
		// An error before completion means the completion that follows still closes the screen but
		// leaves the balance under currency id "1" at 0.
		video(screen).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		video(screen).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(screen.isFinishing());
		assertEquals(0, server.getBalance("player1", "1"));

		screen = clickVideoOffer();
		video(screen).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(screen.isFinishing());
		// Completion alone requests the action URL, crediting the offer's 5.
		assertEquals(5, server.getBalance("player1", "1"));
		// The finished video no longer polls its buffer.
		Field handler = CustomVideoView.class.getDeclaredField("handler");
		handler.setAccessible(true);
		// Reads CustomVideoView's private handler by reflection and checks no message with code 2
		// is still queued after completion.
		assertFalse(((Handler) handler.get(find(screen.getWindow().getDecorView(), CustomVideoView.class))).hasMessages(2));
	}

	@Test
	public void aRedirectCycleEndsAtAnAddressOfTheCycle() throws Exception {
		final String[] resolved = {null};
		// The callback stores the URL the resolver ends on; a cycle entered at /Cycle/a is
		// expected to end back at /Cycle/a.
		new HttpRedirectResolver(url -> resolved[0] = url).execute(Uri.parse(server.getUrl() + "/Cycle/a"));
		await(() -> resolved[0] != null);
		assertEquals(server.getUrl() + "/Cycle/a", resolved[0]);
	}
}
