package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent, whose service cannot be had here. It keeps the session
 * and the timed events itself and reports sessions and events to the log (tag "FlurryAgent") while
 * logging is enabled; events outside a session are dropped.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	static String catalogIntentName;
	static boolean appCircleEnabled;
	private static final AppCircle appCircle = new AppCircle();
	private static boolean logEnabled;
	private static String versionName;
	private static String sessionKey;
	private static final Map<String, Long> timedEvents = new HashMap<String, Long>();

	public static void setVersionName(String name) {
		versionName = name;
	}

	public static void setReportLocation(boolean report) {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setCatalogIntentName(String name) {
		catalogIntentName = name;
	}

	public static void enableAppCircle() {
		appCircleEnabled = true;
	}

	public static AppCircle getAppCircle() {
		return appCircle;
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessionKey = apiKey;
		report("session started: " + apiKey + " version " + versionName);
	}

	public static synchronized void onEndSession(Context context) {
		if (sessionKey != null) {
			report("session ended: " + sessionKey);
			sessionKey = null;
			timedEvents.clear();
		}
	}

	public static synchronized void logEvent(String eventId, Map<String, ?> parameters, boolean timed) {
		if (sessionKey != null) {
			if (timed) {
				timedEvents.put(eventId, System.currentTimeMillis());
			}
			report("event: " + eventId + " " + parameters + (timed ? " timed" : ""));
		}
	}

	public static synchronized void endTimedEvent(String eventId) {
		Long start = timedEvents.remove(eventId);
		if (start != null) {
			report("event ended: " + eventId + " after " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	private static void report(String line) {
		if (logEnabled) {
			Log.i(TAG, line);
		}
	}
}
