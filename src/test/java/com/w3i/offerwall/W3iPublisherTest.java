/*
 * Tests W3iPublisher and the offer wall managers against the local OfferwallServer: opening and
 * closing sessions, paging offers, the featured offer dialog, redeeming currency, the rate,
 * upgrade and no-connectivity dialogs, and W3iInterface driving the same flow. Requests run in the
 * background and are awaited through the base class's await. Dialogs are read and clicked through
 * ShadowAlertDialog, and started activities are taken from the application shadow, which removes
 * each one as it is read.
 */
package com.w3i.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.quavano.muneris.unity.W3iInterface;
import com.unity3d.player.UnityPlayer;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.enums.SortOrder;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.manager.SelectedCurrencyManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.server.OfferwallServer;
import com.w3i.offerwall.task.ProcessCompleteListener;
import com.w3i.offerwall.ui.OfferDescriptionActivity;
import com.w3i.offerwall.ui.OfferwallActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class W3iPublisherTest extends OfferwallTestBase {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// App id 7 and the activity's package name are valid inputs; rateMyApp later builds its
		// store link from this package name.
		publisher = new W3iPublisher(activity, inputs(7, activity.getPackageName()));
	}

	private static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** CustomAlertDialog puts its positive text ("Ok", "Get It Now") on BUTTON_NEGATIVE. */
	private static void click(int button) {
		// Idling after the click means the started activity or listener call the button causes has
		// already happened when click returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void awaitSession() throws InterruptedException {
		// Waits for the session on the client, then checks the server sees exactly one open
		// session.
		await(SessionManager::hasSession);
		assertEquals(1, server.getOpenSessions().size());
	}

	private void endSessionAndAwaitClose(Runnable endSession) throws InterruptedException {
		endSession.run();
		// Advances the main looper two seconds so work the end call posts with a delay runs, then
		// waits until the server has no open session.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> server.getOpenSessions().isEmpty());
	}

	@Test
	public void constructorRejectsInvalidInputs() {
		// A null inputs object, app id 0 and a blank package name must each throw
		// IllegalArgumentException; fail() throws an AssertionError, which the catch does not
		// take.
		for (ApplicationInputs invalid : Arrays.asList(null, inputs(0, "com.example"), inputs(7, " "))) {
			try {
				new W3iPublisher(activity, invalid);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void createAndEndSessionOpenAndCloseAServerSession() throws Exception {
		publisher.createSession();
		awaitSession();
		endSessionAndAwaitClose(publisher::endSession);
	}

	@Test
	public void requestWithoutAPossibleSessionFails() throws Exception {
		// With the server stopped no session can be made, so the request ends in onFailure.
		server.stop();
		final boolean[] failed = {false};
		AsyncTaskManager.getInstance().getQualifiedOffers(activity, OfferManager.getInstance().getDownloadParams(SortOrder.FEATURED), new ProcessCompleteListener() {
			public void onSuccess() {
			}

			public void onFailure() {
				failed[0] = true;
			}
		});
		await(() -> failed[0]);
	}

	@Test
	public void pagingStopsAtTheLastOfferAndAnEmptyPageFailsKeepingTheCurrencies() throws Exception {
		// Twelve offers: hasMore is true only after the first page, the second page reaches the
		// last offer, and the third request gets an empty page and fails while the 12 offers and
		// both currencies stay.
		for (int i = 1; i <= 12; i++) {
			server.addOffer("Offer " + i, i);
		}
		final OfferManager offers = OfferManager.getInstance();
		final List<Boolean> results = new ArrayList<Boolean>();
		ProcessCompleteListener listener = new ProcessCompleteListener() {
			public void onSuccess() {
				results.add(true);
			}

			public void onFailure() {
				results.add(false);
			}
		};
		for (int page = 1; page <= 3; page++) {
			// A final copy of page lets the lambda wait for exactly that many results.
			final int pages = page;
			AsyncTaskManager.getInstance().getQualifiedOffers(activity, offers.getDownloadParams(SortOrder.FEATURED), listener);
			await(() -> results.size() == pages);
			assertEquals(page == 1, offers.hasMore());
		}
		assertEquals(Arrays.asList(true, true, false), results);
		assertEquals(12, offers.size());
		List<String> currencies = new ArrayList<String>();
		for (PublisherCurrency currency : SelectedCurrencyManager.getInstance().getCurrencies()) {
			currencies.add(currency.getDisplayName());
		}
		assertEquals(Arrays.asList("Coins", "Gems"), currencies);
	}

	@Test
	public void featuredOfferShowsItsDialogAndOpensItsDescription() throws Exception {
		OfferwallServer.Offer offer = server.addOffer("Puzzle Quest", 25);
		// Two runs of two-byte characters, one byte apart, so a 512-byte read splits one of them.
		offer.instructions = "Install and reach level 3. " + "\u00e9".repeat(300) + "x" + "\u00e9".repeat(300);
		// The text starts with 27 ASCII bytes, so each two-byte character of the first run starts
		// at an odd offset; the one at 511 spans 511 and 512 and is cut by the first 512-byte
		// boundary.
		publisher.showFeaturedOffer(activity);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Puzzle Quest", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The negative button holds the dialog's positive text, so this accepts the offer and
		// opens its description.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(OfferDescriptionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertEquals(offer.id, OfferManager.getInstance().getSelectedOffer().getId());
		// The full text matching shows the character cut at the read boundary was decoded whole.
		assertEquals(offer.instructions, OfferManager.getInstance().getSelectedOffer().getFullConversionActionMessage());
	}

	@Test
	public void redeemCurrencyHandsTheRedeemedBalancesToTheListener() throws Exception {
		// The 40 credited under currency id "2" comes back to the listener, the server balance
		// drops to 0, and the dialog names the amount in Gems.
		server.credit("player1", "2", 40);
		final List<Balance> redeemed = new ArrayList<Balance>();
		final String[] receipt = {null};
		publisher.redeemCurrency(activity, new W3iCurrencyListenerV2() {
			public void onRedeem(String receiptId, List<Balance> balances) {
				receipt[0] = receiptId;
				redeemed.addAll(balances);
			}
		});
		await(() -> receipt[0] != null);
		assertEquals("40", redeemed.get(0).getAmount());
		assertEquals(0, server.getBalance("player1", "2"));
		assertEquals("You received 40 Gems.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void rateAndUpgradeOpenTheStoreOnOkAndTellTheListener() {
		final List<Boolean> answers = new ArrayList<Boolean>();
		W3iClickListener listener = new W3iClickListener() {
			public void onClick(boolean clicked) {
				answers.add(clicked);
			}
		};
		DialogInputs dialogInputs = new DialogInputs();
		dialogInputs.setCurrencyName("Gems");
		dialogInputs.setCurrencyAmount(50);
		publisher.rateMyApp(activity, dialogInputs, listener);
		// The message is built from the application name in inputs and the currency name and
		// amount in dialogInputs.
		assertEquals("If you like Test Game, please rate it and earn 50 Gems.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=" + activity.getPackageName(), nextStartedActivity().getDataString());
		publisher.upgradeMyApp(activity, dialogInputs, listener);
		// The positive button here declines: no activity starts and the listener hears false after
		// the earlier true.
		click(AlertDialog.BUTTON_POSITIVE);
		assertNull(nextStartedActivity());
		assertEquals(Arrays.asList(true, false), answers);

		W3iPublisher.dialogNoInternetConnectivity(activity);
		click(AlertDialog.BUTTON_NEGATIVE);
		// The no-connectivity dialog's accept button opens the Wi-Fi settings screen.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStartedActivity().getAction());
	}

	@Test
	public void gameDrivesTheOfferWallThroughW3iInterface() throws Exception {
		// The interface calls take no activity argument, so the activity is set before any of them
		// run.
		UnityPlayer.currentActivity = activity;
		W3iInterface.initialize("Test Game", "player1", "7");
		W3iInterface.beginSession();
		awaitSession();

		W3iInterface.loadOffers();
		// After loadOffers, displayTakeover opens the offer wall; after loadFeatured the same call
		// shows the featured offer dialog.
		W3iInterface.displayTakeover();
		assertEquals(OfferwallActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		server.addOffer("Puzzle Quest", 25);
		W3iInterface.loadFeatured();
		W3iInterface.displayTakeover();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Puzzle Quest", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		server.credit("player1", "1", 30);
		// The point request runs in the background; queryPoints is read only once getPointStatus
		// reports 2, and the 30 credited is then drained from the server.
		W3iInterface.getPoints();
		await(() -> W3iInterface.getPointStatus() == 2);
		assertEquals(30, W3iInterface.queryPoints());
		assertEquals(0, server.getBalance("player1", "1"));

		endSessionAndAwaitClose(W3iInterface::endSession);
	}
}
