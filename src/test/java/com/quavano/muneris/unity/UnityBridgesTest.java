/*
 * Calls each static Unity bridge the way the game's scripts do: AdMob, MoPub, Tapjoy, Chartboost,
 * Flurry, native dialogs and device info, and offers. Most bridges report progress through status
 * getters that are polled, not through callbacks, so a test calls, runs the main looper, then
 * reads the status. Before each test the game's activity is launched, and it must have set
 * UnityPlayer.currentActivity, the activity whose content frame the banners join.
 */
package com.quavano.muneris.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bririfen.amazon.garfieldDefense.GarfieldDefenseAndroidActivity;
import com.tapjoy.TapjoyConnect;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgesTest {

	private Activity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GarfieldDefenseAndroidActivity.class).setup().get();
		// Bridges reach their host through UnityPlayer.currentActivity, so the activity's setup
		// must have set it.
		assertEquals(activity, UnityPlayer.currentActivity);
	}

	/**
	 * Bridge calls post their UI work, so status and view changes show only after the main looper
	 * runs.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Null when no banner is attached, else whether it sits at the bottom. */
	private Boolean bannerAtBottom() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		if (content.getChildCount() == 0) {
			return null;
		}
		// The last child of the content frame is taken as the banner box, and its first child as
		// the ad view.
		ViewGroup box = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getChildAt(0).getLayoutParams();
		// getRules is indexed by verb; non-zero means the view is aligned to the bottom, zero that
		// it sits at the top.
		return params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0;
	}

	private static String latestDialogTitle() {
		// Title of the dialog Robolectric saw shown last.
		return shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void admobBannerAttachesAtTheTopForOrientationZeroAndCloses() {
		// Orientation 0 places the banner at the top; the status reads loading at once and done
		// only after idling.
		AdmobInterface.loadAd(0, "admob-unit");
		assertEquals(AdmobInterface.STATUS_LOADING, AdmobInterface.getStatus());
		idle();
		assertEquals(AdmobInterface.STATUS_DONE, AdmobInterface.getStatus());
		assertEquals(Boolean.FALSE, bannerAtBottom());

		AdmobInterface.closeAds();
		idle();
		assertNull(bannerAtBottom());
	}

	@Test
	public void admobLoadWithoutAdUnitEndsInErrorAndAllowsTheNextLoad() {
		// An empty ad unit ends in error and attaches nothing; the next load with a unit and
		// orientation 1 still succeeds, at the bottom.
		AdmobInterface.loadAd(1, "");
		idle();
		assertEquals(AdmobInterface.STATUS_ERROR, AdmobInterface.getStatus());
		assertNull(bannerAtBottom());

		AdmobInterface.loadAd(1, "admob-unit");
		idle();
		assertEquals(AdmobInterface.STATUS_DONE, AdmobInterface.getStatus());
		assertEquals(Boolean.TRUE, bannerAtBottom());
		AdmobInterface.closeAds();
		idle();
	}

	@Test
	public void mopubBannerAttachesAtTheBottomForOtherOrientationsAndCloses() {
		// Orientation 2 also places the banner at the bottom.
		MopubInterface.loadAd(2, "mopub-unit");
		assertEquals(MopubInterface.STATUS_LOADING, MopubInterface.getStatus());
		idle();
		assertEquals(MopubInterface.STATUS_DONE, MopubInterface.getStatus());
		assertEquals(Boolean.TRUE, bannerAtBottom());

		MopubInterface.closeAds();
		idle();
		assertNull(bannerAtBottom());
	}

	@Test
	public void tapjoyBannerPointsAndTakeovers() {
		TapjoyInterface.initialize("tj-app", "tj-secret");
		// Orientation 1 places the Tapjoy banner at the bottom.
		TapjoyInterface.loadAds(1);
		idle();
		assertEquals(TapjoyInterface.TJC_STATUS_DONE, TapjoyInterface.getAdStatus());
		assertEquals(Boolean.TRUE, bannerAtBottom());
		TapjoyInterface.closeAds();
		idle();
		assertNull(bannerAtBottom());

		// The balance on the service is spent and reported together with the points earned.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(30);
		TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(5);
		TapjoyInterface.getPoints();
		// Points stay updating until the main looper runs the fetch; 30 awarded plus 5 earned give
		// 35.
		assertEquals(TapjoyInterface.TJC_STATUS_UPDATING, TapjoyInterface.getPointsStatus());
		idle();
		assertEquals(TapjoyInterface.TJC_STATUS_DONE, TapjoyInterface.getPointsStatus());
		assertEquals(35, TapjoyInterface.queryPoints());
		// A second fetch right after finds nothing new and reports 0.
		TapjoyInterface.getPoints();
		idle();
		assertEquals(0, TapjoyInterface.queryPoints());

		// showTakeover shows the zone loaded last: 'offers' gives the 'Offers' dialog and
		// 'featured' the 'Featured app' one.
		TapjoyInterface.loadTakeover("offers");
		idle();
		assertEquals(TapjoyInterface.TJC_STATUS_DONE, TapjoyInterface.getTakeoverStatus());
		TapjoyInterface.showTakeover();
		idle();
		assertEquals("Offers", latestDialogTitle());
		TapjoyInterface.loadTakeover("featured");
		idle();
		assertEquals(TapjoyInterface.TJC_STATUS_DONE, TapjoyInterface.getTakeoverStatus());
		TapjoyInterface.showTakeover();
		idle();
		assertEquals("Featured app", latestDialogTitle());

		// The action name is expected in the first TapjoyConnect log entry, so nothing earlier in
		// this test logs under that tag.
		TapjoyInterface.completeAction("tutorial");
		idle();
		assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").get(0).msg.contains("tutorial"));
	}

	@Test
	public void chartboostGoesLoadingDoneClosedAndErrorWhenTheLoadFails() throws InterruptedException {
		// The game's scripts call from their own thread, and load right after initializing.
		Thread unity = new Thread(() -> {
			ChartboostInterface.initialize("cb-app", "cb-signature");
			ChartboostInterface.loadInterstitial();
		});
		unity.start();
		// Joining makes sure both calls have returned; reading loading before any idling shows
		// that the state is set on the calling thread.
		unity.join();
		assertEquals(ChartboostInterface.STATUS_LOADING, ChartboostInterface.getStatus());
		// One load at a time: a second load while loading is ignored.
		ChartboostInterface.loadMoreApps();
		// The dialog is the interstitial's, which shows the moreApps load was ignored.
		idle();
		assertEquals(ChartboostInterface.STATUS_DONE, ChartboostInterface.getStatus());
		assertEquals("Interstitial", latestDialogTitle());
		// Dismissing the dialog moves the status to closed, after which a new load is accepted.
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals(ChartboostInterface.STATUS_CLOSED, ChartboostInterface.getStatus());

		// Re-initializing with empty credentials is applied on the looper before the next load,
		// which then ends in error.
		ChartboostInterface.initialize("", "");
		idle();
		ChartboostInterface.loadMoreApps();
		idle();
		assertEquals(ChartboostInterface.STATUS_ERROR, ChartboostInterface.getStatus());
	}

	@Test
	public void flurrySessionEventsAndCatalog() {
		// Arguments are API key, app version and the action used to start the catalog.
		FlurryInterface.initialize("flurry-key", "1.0", "com.example.CATALOG");
		FlurryInterface.beginSession();
		idle();
		// "k=v" pairs separated by ";": entries without "=" are dropped, "a=b=c" keeps "b".
		FlurryInterface.logEvent("level", "n=3;broken;mode=hard=x", false, false);
		// The interstitial starts an activity with the catalog action and the hook as an extra.
		FlurryInterface.loadInterstitial("hook1");
		FlurryInterface.endSession();
		idle();

		// The joined log is passed as the assertion message, so a failure prints it in full.
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			log += item.msg + "\n";
		}
		assertTrue(log, log.contains("session started: flurry-key"));
		assertTrue(log, log.contains("n=3") && log.contains("mode=hard") && !log.contains("=x"));
		assertFalse(log, log.contains("broken"));
		assertTrue(log, log.contains("session ended"));
		Intent catalog = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.CATALOG", catalog.getAction());
		assertEquals("hook1", catalog.getStringExtra("hook"));
	}

	@Test
	public void nativeMessageMapsButtonsInOrderAndReportsTheClick() {
		// The first three labels go to the positive, neutral and negative buttons in that order; a
		// fourth is ignored.
		NativeInterface.displayNativeMessage("Title", "Message", "Yes;Later;No;Ignored");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The index is -1 until a button is clicked; the neutral button is index 1 in the list.
		assertEquals(-1, NativeInterface.getAlertIndex());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(1, NativeInterface.getAlertIndex());

		// A new message resets the index to -1 at once, without idling.
		NativeInterface.displayNativeMessage("Title", "Message", "Ok");
		assertEquals(-1, NativeInterface.getAlertIndex());
	}

	@Test
	public void nativeDeviceGettersReturnValuesOrPlaceholders() {
		// These are the expected values under the test runtime's default locale.
		assertEquals("US", NativeInterface.getNativeDeviceCountry());
		assertEquals("eng", NativeInterface.getNativeDeviceLanguage());
		// The placeholder is returned while ANDROID_ID is unset; the ID is read on each call, so
		// the value set below shows up.
		assertEquals("UNKNOWN_ANDROID_ID", NativeInterface.getNativeDeviceID());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", NativeInterface.getNativeDeviceID());
		// The MAC placeholder holds until the wifi connection info has an address.
		assertEquals("UNKNOWN_MAC_ADDRESS", NativeInterface.getNativeMACAddress());
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("00:11:22:33:44:55");
		assertEquals("00:11:22:33:44:55", NativeInterface.getNativeMACAddress());
	}

	@Test
	public void offerWallListsTheChoicesAndGetZoneReturnsTheChosenOne() {
		// Choices are ';'-separated and each one is 'label,zone' with an optional icon; the dialog
		// lists the labels in order.
		OffersInterface.showOfferWall("pub", "Free coins", "user", "Coins,offers,coins.png;Games,moreApps");
		idle();
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Coins", "Games"), Arrays.asList(shadowOf((AlertDialog) dialog).getItems()));
		// The zone is empty until a choice is made; clicking item 1 sets 'moreApps' without
		// idling.
		assertEquals("", OffersInterface.getZone());
		shadowOf((AlertDialog) dialog).clickOnItem(1);
		assertEquals("moreApps", OffersInterface.getZone());
	}
}
