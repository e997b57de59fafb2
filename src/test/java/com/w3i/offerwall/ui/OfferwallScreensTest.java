/*
 * UI tests of OfferwallActivity, OfferDescriptionActivity and HistoryActivity, and of the intent
 * that starts the video screen, against the local OfferwallServer. Each test has the publisher
 * start a screen, builds the started intent into a live activity, then reads the view tree through
 * find, rows, history and children and acts by clicking views or choosing spinner items. Offer and
 * history pages load in the background, so each check waits through the base class's await.
 */
package com.w3i.offerwall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.w3i.offerwall.OfferwallTestBase;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.server.OfferwallServer;
import com.w3i.offerwall.video.ComplexVideoOfferActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferwallScreensTest extends OfferwallTestBase {
	@Before
	public void setUp() {
		publisher = new W3iPublisher(RuntimeEnvironment.getApplication(), inputs(7, "com.example.game"));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Class<T> type) throws InterruptedException {
		Intent intent = awaitStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Depth-first, the view itself before its children, so results come out in layout order.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		// The instanceof test sits in the loop condition, so a view that is not a group runs no
		// iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The offers listed, as "name currency". */
	private static List<String> rows(Activity wall) {
		List<String> rows = new ArrayList<String>();
		// Each OfferwallRow gives its title and currency joined by a space, such as "Offer 1
		// Coins".
		for (OfferwallRow row : find(wall.getWindow().getDecorView(), OfferwallRow.class)) {
			rows.add(text(row, OfferwallRow.ID_TITLE) + " " + text(row, OfferwallRow.ID_CURRENCY));
		}
		return rows;
	}

	/** The entries of the history table, as "name" each. */
	private static List<String> history(Activity screen) {
		List<String> entries = new ArrayList<String>();
		// Only the first HistoryTable is read; children that are not view groups are skipped, and
		// each entry's text comes from its first child.
		for (View entry : children(find(screen.getWindow().getDecorView(), HistoryTable.class).get(0))) {
			if (entry instanceof ViewGroup) {
				entries.add(((TextView) ((ViewGroup) entry).getChildAt(0)).getText().toString());
			}
		}
		return entries;
	}

	/** The rows of a list: the children of the layout the scroll view holds. */
	private static List<View> children(ViewGroup scroll) {
		// The scroll view's first child must be the layout that holds the rows.
		ViewGroup layout = (ViewGroup) scroll.getChildAt(0);
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			children.add(layout.getChildAt(i));
		}
		return children;
	}

	/** Clicks the last row of a list, its load-more button. */
	private static void loadMore(ViewGroup scroll) {
		List<View> children = children(scroll);
		// An empty list has no last child and fails with an index error.
		children.get(children.size() - 1).performClick();
	}

	/**
	 * The click goes to the row's parent, the view that handles the row being chosen.
	 */
	private static void clickRow(Activity wall, int index) {
		((View) find(wall.getWindow().getDecorView(), OfferwallRow.class).get(index).getParent()).performClick();
	}

	private static void choose(Spinner spinner, int position) {
		// The selection callback is posted to the main looper, so idling delivers it before the
		// test reads the rows.
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offerWallListsSortsPagesAndCloses() throws Exception {
		// Twelve offers load as a first page of 10 with a load-more button for the remaining two.
		for (int i = 1; i <= 12; i++) {
			server.addOffer("Offer " + i, i);
		}
		publisher.showOfferWall();
		ActivityController<OfferwallActivity> controller = Robolectric.buildActivity(OfferwallActivity.class, awaitStartedActivity()).setup();
		final OfferwallActivity wall = controller.get();
		await(() -> rows(wall).size() == 10);
		assertEquals("Offer 1 Coins", rows(wall).get(0));
		assertEquals(1, server.getOpenSessions().size());

		List<Spinner> spinners = find(wall.getWindow().getDecorView(), Spinner.class);
		assertEquals(Arrays.asList("Coins", "Gems"), Arrays.asList(spinners.get(1).getItemAtPosition(0), spinners.get(1).getItemAtPosition(1)));
		choose(spinners.get(1), 1);
		// Switching the currency spinner relabels the rows at once, without waiting for a
		// download.
		assertEquals("Offer 1 Gems", rows(wall).get(0));

		// The second sort choice lists the offers in reverse, so Offer 12 comes first and
		// load-more then brings Offer 1 last.
		choose(spinners.get(0), 1);
		await(() -> rows(wall).size() == 10 && rows(wall).get(0).equals("Offer 12 Gems"));
		loadMore((ViewGroup) wall.findViewById(OfferwallLayout.ID_OFFER_LIST));
		await(() -> rows(wall).size() == 12);
		assertEquals("Offer 1 Gems", rows(wall).get(11));

		wall.findViewById(OfferwallTopBar.ID_HISTORY).performClick();
		assertEquals(HistoryActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
		wall.findViewById(OfferwallTopBar.ID_CLOSE).performClick();
		assertTrue(wall.isFinishing());
		// The session lasts while the screen shows.
		controller.pause().destroy();
		// Advances the looper two seconds so delayed work after destroy runs, then waits for the
		// server to see the session closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> server.getOpenSessions().isEmpty());
	}

	@Test
	public void aFailedDownloadDismissesTheProgressAndListsNothing() throws Exception {
		// With the server stopped the progress dialog still shows, is dismissed once the download
		// fails, and no rows are listed.
		server.stop();
		publisher.showOfferWall();
		OfferwallActivity wall = open(OfferwallActivity.class);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(rows(wall).isEmpty());
	}

	@Test
	public void rowOpensTheDescriptionWhoseProceedSavesTheClickAndAVideoOfferOpensTheVideo() throws Exception {
		OfferwallServer.Offer app = server.addOffer("Puzzle Quest", 25);
		app.instructions = "Install and reach level 3.";
		OfferwallServer.Offer video = server.addOffer("Trailer", 5);
		video.video = true;
		publisher.showOfferWall();
		final OfferwallActivity wall = open(OfferwallActivity.class);
		await(() -> rows(wall).size() == 2);

		clickRow(wall, 0);
		OfferDescriptionActivity description = open(OfferDescriptionActivity.class);
		List<String> texts = new ArrayList<String>();
		for (TextView view : find(description.getWindow().getDecorView(), TextView.class)) {
			texts.add(view.getText().toString());
		}
		assertTrue(texts.containsAll(Arrays.asList("Puzzle Quest", "Earn 25")));
		description.findViewById(3006).performClick(); // the proceed button
		// The proceed button opens the store page of the offer's package, com.example.offer
		// followed by the offer id.
		assertEquals("market://details?id=com.example.offer" + app.id, awaitStartedActivity().getDataString());

		// Without instructions the row saves the click itself; the click answers a video URL.
		clickRow(wall, 1);
		Intent play = awaitStartedActivity();
		assertEquals(ComplexVideoOfferActivity.class.getName(), play.getComponent().getClassName());
		// The click's answer supplies the video URL and an action URL under the server's /Action/
		// path as extras of the video screen's intent.
		assertEquals(server.getUrl() + "/Video/" + video.id + ".mp4", play.getStringExtra("VideoURL"));
		assertTrue(play.getStringExtra("ActionUrl").startsWith(server.getUrl() + "/Action/"));
	}

	@Test
	public void historyListsTheClickedOffersLoadsMoreAndGoesBackToRewards() throws Exception {
		// Eleven offers need one load-more; awaiting after each row click removes its started
		// intent, so later checks see only new ones.
		for (int i = 1; i <= 11; i++) {
			server.addOffer("Offer " + i, i);
		}
		publisher.showOfferWall();
		final OfferwallActivity wall = open(OfferwallActivity.class);
		await(() -> rows(wall).size() == 10);
		loadMore((ViewGroup) wall.findViewById(OfferwallLayout.ID_OFFER_LIST));
		await(() -> rows(wall).size() == 11);
		for (int i = 0; i < 11; i++) {
			clickRow(wall, i);
			awaitStartedActivity();
		}

		wall.findViewById(OfferwallTopBar.ID_HISTORY).performClick();
		final HistoryActivity history = open(HistoryActivity.class);
		await(() -> history(history).size() == 10);
		// History lists the clicked offers newest first: Offer 11 heads the first page of 10 and
		// Offer 1 arrives with load-more.
		assertEquals("Offer 11", history(history).get(0));
		loadMore(find(history.getWindow().getDecorView(), HistoryTable.class).get(0));
		await(() -> history(history).size() == 11);
		assertEquals("Offer 1", history(history).get(10));

		// Rewards starts the offer wall and finishes the history screen.
		history.findViewById(OfferwallTopBar.ID_REWARDS).performClick();
		assertEquals(OfferwallActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
		assertTrue(history.isFinishing());
	}
}
