package com.w3i.advertiser;

import android.content.Context;

/**
 * Process-wide state of the advertiser SDK: the application context, the listener, and the last
 * request and response bodies.
 */
public class AdvertiserSharedData {

	private static Context context;
	private static W3iAdvertiser listener;
	private static String request;
	private static String response;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AdvertiserSharedData.context = context;
	}

	public static W3iAdvertiser getListener() {
		return listener;
	}

	public static void setListener(W3iAdvertiser listener) {
		AdvertiserSharedData.listener = listener;
	}

	public static void setRequest(String request) {
		AdvertiserSharedData.request = request;
	}

	/**
	 * May be null when the last request failed.
	 */
	public static void setResponse(String response) {
		AdvertiserSharedData.response = response;
	}
}
