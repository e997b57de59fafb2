/*
 * Runs Manager end to end against the Muneris server that MunerisTestBase starts. It covers envars
 * loading and saving, version checks, messages, banner and takeover mediation, offers,
 * authenticated requests and the notification service. Recorder implements the four delegate
 * interfaces and adds each callback it gets to one list, so a test can assert on both order and
 * count. waitFor runs the main looper until the expected entry, server command or view shows up.
 * Most tests go through startSettled, so the startup envars fetch and version check are over
 * before the test's own calls; the notification tests use NotificationService alone, with no
 * server.
 */
package com.quavano.muneris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.quavano.muneris.interfaces.BannerAdsDelegate;
import com.quavano.muneris.interfaces.BannerAdsPlugin;
import com.quavano.muneris.interfaces.Message;
import com.quavano.muneris.interfaces.MessagePlugin;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.RequestDelegate;
import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.interfaces.VersionDelegate;
import com.quavano.muneris.json.JSONObject;
import com.quavano.muneris.json.JSONTokener;
import com.quavano.muneris.plugins.Admob;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest extends MunerisTestBase {

	/** Records what a delegate hears, as "event:args". */
	static class Recorder implements BannerAdsDelegate, TakeoverDelegate, VersionDelegate, RequestDelegate {
		/**
		 * Entries are added in callback order and tests compare the whole list, so an extra
		 * callback, such as a 'failed' before 'received', makes them fail.
		 */
		final List<String> heard = new ArrayList<String>();
		/**
		 * Only requestComplete sets this; after a requestError it still holds the last successful
		 * request's params, or null if there was none.
		 */
		JSONObject params;
		/**
		 * Both request callbacks set this; a test polls it for non-null to learn that its first
		 * request has been answered.
		 */
		HttpResponse response;
		/**
		 * Looper.myLooper() is null on a thread without a looper, so this is false on any thread
		 * but the main one.
		 */
		boolean onUiThread;

		public void receivedAds() { heard.add("received"); }
		public void failedAds() { heard.add("failed"); }
		/**
		 * Returns true; the chartboost test swaps in an override that returns false to veto the
		 * loaded takeover.
		 */
		public boolean takeoverLoadCompleted(Map<String, Object> info) { heard.add("loaded"); return true; }
		public void takeoverFinished(Map<String, Object> info) { heard.add("finished"); }
		public void takeoverLoadFailed() { heard.add("loadFailed"); }
		public void noUpdateAvailable() { heard.add("none"); }
		/**
		 * Title and message go into the entry, so the version test checks which callback fired and
		 * the text passed to it in one comparison.
		 */
		public void updateAvailable(String title, String msg) { heard.add("update:" + title + ":" + msg); }
		public void criticalUpdateAvailable(String title, String msg) { heard.add("critical:" + title + ":" + msg); }
		/**
		 * Stores the params, then hands over to requestError, so success and failure record
		 * response, thread and status the same way; this is why the request test expects
		 * 'status:200' for successes and 'status:401' for the refused call in one list.
		 */
		public void requestComplete(HttpResponse r, JSONObject params, JSONObject header) {
			this.params = params;
			requestError(r);
		}
		public void requestError(HttpResponse r) {
			response = r;
			onUiThread = Looper.myLooper() == Looper.getMainLooper();
			heard.add("status:" + r.getStatusLine().getStatusCode());
		}
	}

	/**
	 * JUnit builds a new test instance for each test method, so each test starts with an empty
	 * recorder.
	 */
	private final Recorder recorder = new Recorder();

	private String filesText(String name) throws Exception {
		// Reads from the app's private files directory, where Manager saves envars.json and
		// NotificationService its JSON.
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
	}

	@Test
	public void initializeReadsSavedEnvarsOverResourceAndSetsUpEveryPlugin() throws Exception {
		// The saved envars.json is written before start, so initialize finds it. The resource
		// alone gives two offers, as the offer wall test shows. Reading 1 right after start,
		// without idling, shows that the saved copy is used over the resource.
		Files.write(new File(launch().getFilesDir(), "envars.json").toPath(),
				envars("{\"offers\":{\"offeringItems\":[{\"title\":\"Saved\",\"zone\":\"offers\"}],\"messages\":{}}}").getBytes());
		start("{}", 3600000);
		assertEquals(1, Manager.getOfferCount());
		List<String> names = new ArrayList<String>();
		// Collecting simple class names lets containsAll check that each plugin is present,
		// whatever the order and whatever other plugins there are.
		for (Plugin p : Manager.plugins) {
			names.add(p.getClass().getSimpleName());
		}
		assertTrue(names.containsAll(Arrays.asList("Envars", "Analytics", "Version", "Inbox", "Offers", "Moreapps",
				"Admob", "Mopub", "Chartboost", "Flurry", "Tapjoy")));
		// A non-null instance shows that the Tapjoy plugin connected during initialize.
		assertNotNull(TapjoyConnect.getTapjoyConnectInstance());
	}

	@Test
	public void envarsComeFromServerAtStartByTimerAndOnRequest() throws Exception {
		// A 250 ms synchronization rate makes the timer fetch soon after the startup fetch.
		start("{\"offers\":{\"offeringItems\":[{\"title\":\"Server\",\"zone\":\"offers\"}],\"messages\":{}}}", 250);
		// Two getEnvars commands mean one fetch from the start and one from the timer; the count
		// of 1 is the server's single item.
		waitFor(() -> count("getEnvars") == 2 && Manager.getOfferCount() == 1);
		assertTrue(filesText("envars.json").contains("\"Server\""));

		// The server now holds an empty offer list; getEnvars fetches it on demand, and the count
		// drops to 0 once the answer is applied and envars.json is rewritten.
		server.setEnvars(envars("{\"offers\":{\"offeringItems\":[],\"messages\":{}}}"));
		Manager.getEnvars();
		waitFor(() -> Manager.getOfferCount() == 0);
		assertTrue(filesText("envars.json").contains("\"offeringItems\":[]"));
	}

	@Test
	public void newerServerVersionBringsUpdateDialog() throws Exception {
		startSettled("{}");
		// start reports app version 1.0, so 1.1 with the critical flag off is a plain update.
		server.setLatestVersion("1.1", false);
		Manager.checkAppVersion(recorder);
		waitFor(() -> recorder.heard.size() == 1);
		assertEquals("update:Update available:A new version is available.", recorder.heard.get(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A plain update can be dismissed, and its positive button opens the store page for this
		// package.
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is queued on the main looper, so the looper must run before the started
		// activity is read.
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

		// With the critical flag on, the callback is criticalUpdateAvailable with its own text,
		// and the dialog cannot be cancelled.
		server.setLatestVersion("1.2", true);
		Manager.checkAppVersion(recorder);
		waitFor(() -> recorder.heard.size() == 2);
		assertEquals("critical:Update required:Please update to keep playing.", recorder.heard.get(1));
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
	}

	@Test
	public void getMessagesJoinsServerMessagesAndTapjoyPoints() throws Exception {
		startSettled("{}");
		// Server messages take id, type, subject and body; the types 'c' and 't' come back as
		// credit and text, as the assertions below show.
		server.addMessage("m1", "c", "Bonus", "{\"credits\":100}");
		server.addMessage("m2", "t", "News", "{\"text\":\"hello\"}");
		// 30 awarded plus 5 earned give the 35 points in the tapjoy message.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(30);
		TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(5);
		MessagePlugin.GetMessageOptions options = new MessagePlugin.GetMessageOptions();
		// The types field is a bit mask; OR-ing the two flags asks for credit and text messages
		// together.
		options.types = MessagePlugin.MessageTypes.MUNERIS_MESSAGE_CREDIT | MessagePlugin.MessageTypes.MUNERIS_MESSAGE_TEXT;
		final Map<String, Message> got = new HashMap<String, Message>();
		// Messages are collected by subject, over however many times the callback runs; after the
		// wait for the tapjoy entry, the server messages are expected to be there too.
		Manager.getMessages(options, msgs -> {
			for (Message m : msgs) {
				got.put(m.getSubject(), m);
			}
		});
		waitFor(() -> got.containsKey("tapjoy"));
		assertEquals(100, got.get("Bonus").getValue("credits"));
		assertEquals(MessagePlugin.MessageTypes.MUNERIS_MESSAGE_CREDIT, got.get("Bonus").getType());
		assertEquals(MessagePlugin.MessageTypes.MUNERIS_MESSAGE_TEXT, got.get("News").getType());
		assertEquals(35, got.get("tapjoy").getPoints());
	}

	/** Null when no banner is attached, else whether it sits at the bottom. */
	private RelativeLayout banner() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The last child of the content frame is taken as the banner box; the result is null only
		// when the frame is empty, which the checks after a close rely on.
		return content.getChildCount() == 0 ? null : (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void bannerShowsClosesAndShowsAgain() throws Exception {
		// Mediation has AdMob as the only banner service, with weight 1.
		startSettled("{\"mediation\":{\"ads\":{\"banner\":{\"admob\":1}}}}");
		BannerAdsPlugin.BannerAdOptions options = new BannerAdsPlugin.BannerAdOptions();
		options.orientation = BannerAdsPlugin.BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_BOTTOM;
		Manager.loadBannerAds("banner", options, recorder);
		waitFor(() -> recorder.heard.size() == 1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner().getChildAt(0).getLayoutParams();
		// getRules is indexed by verb; a non-zero entry means the ad view is aligned to its
		// parent's bottom, as the options asked.
		assertTrue(params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
		Manager.closeBannerAds();
		// Closing removes the box from the content frame, so a later load has to attach a new one.
		waitFor(() -> banner() == null);
		Manager.loadBannerAds("banner", options, recorder);
		waitFor(() -> recorder.heard.size() == 2);
		// Two 'received' and no 'failed' show that a load after a close works like the first.
		assertEquals(Arrays.asList("received", "received"), recorder.heard);
		assertNotNull(banner());
	}

	@Test
	public void admobLoadsAgainAfterAFailedLoad() throws Exception {
		startSettled("{\"mediation\":{\"ads\":{\"banner\":{\"admob\":1}}}}");
		// Re-initializing the AdMob plugin with an empty appId makes the next load fail; once the
		// plugin has a unit id, a later load must still succeed.
		plugin(Admob.class).initialize(new Manager.JSONProvider(new JSONObject(new JSONTokener("{\"appId\":\"\"}"))));
		Manager.loadBannerAds("banner", new BannerAdsPlugin.BannerAdOptions(), recorder);
		waitFor(() -> recorder.heard.contains("failed"));
		plugin(Admob.class).initialize(new Manager.JSONProvider(new JSONObject(new JSONTokener("{\"appId\":\"admob-unit-1\"}"))));
		Manager.loadBannerAds("banner", new BannerAdsPlugin.BannerAdOptions(), recorder);
		waitFor(() -> recorder.heard.contains("received"));
	}

	@Test
	public void mopubRefreshKeepsOneBannerAndAFailedRefreshRemovesIt() throws Exception {
		// MoPub is the only banner service here.
		startSettled("{\"mediation\":{\"ads\":{\"banner\":{\"mopub\":1}}}}");
		Manager.loadBannerAds("banner", new BannerAdsPlugin.BannerAdOptions(), recorder);
		waitFor(() -> recorder.heard.size() == 1);
		MoPubView view = (MoPubView) banner().getChildAt(0);
		// A refresh on the same view must reuse its box: after idling, the content frame still
		// holds exactly one child.
		view.loadAd();
		idle();
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		// With no ad unit the refresh fails, and that failure removes the box.
		view.setAdUnitId("");
		view.loadAd();
		waitFor(() -> banner() == null);
	}

	@Test
	public void failedBannerServiceIsExcludedFromRetry() throws Exception {
		// Tapjoy has weight 100 against AdMob's 1 but empty credentials, so its load fails. The
		// delegate still hears exactly one 'received' and the view is an AdView, so the failed
		// service is left out of the retry and its failure never reaches the delegate.
		startSettled("{\"tapjoy\":{\"appId\":\"\",\"appSecret\":\"\"},\"mediation\":{\"ads\":{\"banner\":{\"tapjoy\":100,\"admob\":1}}}}");
		Manager.loadBannerAds("banner", new BannerAdsPlugin.BannerAdOptions(), recorder);
		waitFor(() -> recorder.heard.size() == 1);
		assertEquals("received", recorder.heard.get(0));
		assertTrue(banner().getChildAt(0) instanceof AdView);
	}

	@Test
	public void takeoverReachesMediatedServiceAndDelegate() throws Exception {
		startSettled("{}");
		// With the resource's mediation, the interstitial zone shows a dialog titled
		// 'Interstitial', and dismissing it reports finished.
		Manager.loadTakeover("interstitial", recorder);
		waitFor(() -> recorder.heard.contains("loaded"));
		Dialog ad = ShadowDialog.getLatestDialog();
		assertEquals("Interstitial", shadowOf(ad).getTitle().toString());
		ad.dismiss();
		waitFor(() -> recorder.heard.contains("finished"));
	}

	@Test
	public void chartboostTakesTheNextTakeoverAfterAFailedLoadOrAVeto() throws Exception {
		// Empty Chartboost credentials make the first takeover end in loadFailed.
		startSettled("{\"chartboost\":{\"appId\":\"\",\"appSecret\":\"\"}}");
		Manager.loadTakeover("interstitial", recorder);
		waitFor(() -> recorder.heard.contains("loadFailed"));
		// envars("{}") serves the resource's own chartboost section again; waiting for 'cb-app-1'
		// makes sure Manager holds it before the next load.
		server.setEnvars(envars("{}"));
		Manager.getEnvars();
		waitFor(() -> Manager.getVariable("chartboost").toString().contains("cb-app-1"));
		// This separate recorder vetoes the loaded takeover by returning false; the next load, on
		// the shared recorder, must still reach loaded.
		Manager.loadTakeover("interstitial", new Recorder() {
			public boolean takeoverLoadCompleted(Map<String, Object> info) {
				return false;
			}
		});
		idle();
		Manager.loadTakeover("interstitial", recorder);
		waitFor(() -> recorder.heard.contains("loaded"));
	}

	@Test
	public void mediationSkipsBlacklistedAndZeroWeightedServices() throws Exception {
		// In moreApps both services weigh 1, weighted gives Chartboost 0 and Moreapps 2, and off
		// lists only Chartboost, at 0.
		startSettled("{\"mediation\":{\"takeovers\":{\"moreApps\":{\"chartboost\":1,\"moreapps\":1},"
				+ "\"weighted\":{\"chartboost\":0,\"moreapps\":2},\"off\":{\"chartboost\":0}}}}");
		// With Chartboost blacklisted only Moreapps is left, and it starts its activity before
		// loadTakeover returns, so the intent is read without idling.
		Manager.loadTakeover("moreApps", recorder, Arrays.asList("chartboost"));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("&zone=moreApps"));
		// Weight 0 takes Chartboost out, which leaves Moreapps.
		Manager.loadTakeover("weighted", recorder);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("&zone=weighted"));
		// Each Moreapps takeover reports loaded and then finished by the time loadTakeover
		// returns.
		assertEquals(Arrays.asList("loaded", "finished", "loaded", "finished"), recorder.heard);
		// A zone whose only service weighs 0, a zone with every service blacklisted, and a zone
		// missing from mediation each throw IllegalStateException.
		assertThrows(IllegalStateException.class, () -> Manager.loadTakeover("off", recorder));
		assertThrows(IllegalStateException.class, () -> Manager.loadTakeover("moreApps", recorder, Arrays.asList("chartboost", "moreapps")));
		assertThrows(IllegalStateException.class, () -> Manager.loadTakeover("unknown", recorder));
	}

	@Test
	public void pluginWithoutSectionReadsTopLevelOrMunerisPlugins() throws Exception {
		// 'offers':null removes the plugin's own section, so its settings come from the top level:
		// one item.
		startSettled("{\"offers\":null,\"offeringItems\":[{\"title\":\"Top\",\"zone\":\"offers\"}],\"messages\":{}}");
		assertEquals(1, Manager.getOfferCount());
		server.setEnvars(envars("{\"offers\":null,\"muneris\":{\"plugins\":{\"offers\":{\"offeringItems\":[{},{},{}]}}}}"));
		Manager.getEnvars();
		// With its section still removed, the plugin reads the three empty items under
		// muneris.plugins.offers.
		waitFor(() -> Manager.getOfferCount() == 3);
		// A plugins section without the plugin falls back to the top level.
		server.setEnvars(envars("{\"offers\":null,\"muneris\":{\"plugins\":{}},\"offeringItems\":[{},{}],\"messages\":{}}"));
		Manager.getEnvars();
		// The count is two, not the earlier three, so each fetch replaces the plugin's settings
		// instead of merging into them.
		waitFor(() -> Manager.getOfferCount() == 2);
	}

	@Test
	public void offerWallListsItemsAndLoadsChosenZone() throws Exception {
		startSettled("{}");
		// The resource envars list two offering items.
		assertEquals(2, Manager.getOfferCount());
		Manager.showOfferWall(recorder);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog wall = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Get free coins", wall.getTitle().toString());
		// The item labels follow the order of the items in the resource.
		assertEquals("Free coins,More games", String.join(",", wall.getItems()));
		// The first item loads its zone; after finished, the latest dialog is the one titled
		// 'Offers'.
		wall.clickOnItem(0);
		waitFor(() -> recorder.heard.contains("finished"));
		assertEquals("Offers", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void requestPostsAuthenticatedCommandAndAnswersOnUiThread() throws Exception {
		startSettled("{}");
		server.addMessage("m1", "t", "News", "{}");
		Map<String, Object> params = new HashMap<String, Object>();
		// The types list limits readMessages to text messages; the map is reused below, so it
		// still carries types when events are added.
		params.put("types", Arrays.asList("t"));
		Manager.request("readMessages", params, recorder);
		waitFor(() -> recorder.response != null);
		// The answer is delivered on the main thread, as recorded when the callback ran.
		assertTrue(recorder.onUiThread);
		assertTrue(recorder.params.opt("messages").toString().contains("\"m1\""));
		// The euro sign checks that non-ASCII text reaches the server unchanged.
		params.put("events", Arrays.asList("10 \u20ac"));
		Manager.request("logEvents", params, recorder);
		waitFor(() -> recorder.heard.size() == 2);
		assertEquals(Arrays.asList("10 \u20ac"), server.getEvents());

		// With a wrong password the server refuses the command with 401, which comes back through
		// requestError.
		Manager.authenticationPassword = "wrong";
		Manager.request("readMessages", params, recorder);
		waitFor(() -> recorder.heard.size() == 3);
		assertEquals(Arrays.asList("status:200", "status:200", "status:401"), recorder.heard);
	}

	private String flagged() {
		// Names come joined by ';' in no fixed order, so they are sorted before they are compared.
		String[] names = NotificationService.getFlaggedNotifications(activity).split(";");
		Arrays.sort(names);
		return String.join(";", names);
	}

	@Test
	public void dueNotificationsArePostedAndClaimedOnceOrRepeated() throws Exception {
		// Under Robolectric startService only records the intent; the loop skips other started
		// services until it finds the one for NotificationService.
		NotificationService.startService(launch());
		Intent started;
		do {
			started = shadowOf(activity).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(NotificationService.class.getName()));
		// The service is built and run by hand with the recorded intent, flags 0 and start id 1.
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		// Entries read name:title:text:delay:repeating:ticker; a delay of 0 makes both due at
		// once, and only daily repeats.
		NotificationService.updateNotifications(activity, "once:Gift:Come back:0:false:New gift;daily:Daily:Play:0:true:Tick");
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 2);
		// Reading the flagged names also claims them, so both notifications are gone right after.
		assertEquals("daily;once", flagged());
		assertEquals(0, shadowOf(nm).size());
		// The repeating one is posted again, while the one-off stays claimed.
		waitFor(() -> shadowOf(nm).size() == 1);
		assertEquals("daily", flagged());
	}

	@Test
	public void updateNotificationsParsesEntriesAndDropsUnlisted() throws Exception {
		// Each entry is saved under its name in NOTIFICATION_JSON with its fields parsed, 60000 as
		// a long delay and 'true' as a boolean.
		NotificationService.updateNotifications(launch(), "a:Title:Text:60000:true:Tick;b:T2:X2:50000:false:K2");
		JSONObject saved = new JSONObject(new JSONTokener(filesText(NotificationService.NOTIFICATION_JSON)));
		JSONObject a = (JSONObject) saved.get("a");
		assertEquals("Title|Text|Tick|60000|true", a.optString("title") + "|" + a.optString("text") + "|"
				+ a.optString("ticker") + "|" + a.optLong("triggerDelay") + "|" + a.optBoolean("repeating"));
		assertFalse(((JSONObject) saved.get("b")).optBoolean("repeating"));

		// A second update that lists only a drops b and overwrites a's fields.
		NotificationService.updateNotifications(activity, "a:New:Text:60000:true:Tick");
		saved = new JSONObject(new JSONTokener(filesText(NotificationService.NOTIFICATION_JSON)));
		assertEquals("[a]", saved.getMap().keySet().toString());
		assertEquals("New", ((JSONObject) saved.get("a")).optString("title"));
	}
}
