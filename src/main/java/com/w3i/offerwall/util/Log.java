/*
 * Static logging wrappers that forward to Android's log under one fixed tag, but only after
 * enableLogging(true); by default every call is dropped.
 */
package com.w3i.offerwall.util;

public class Log {

	private static boolean showLog = false;
	private static String TAG = "W3iPublisherSdk";

	public static void d(String msg) {
		if (showLog) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (showLog) {
			android.util.Log.e(TAG, msg);
		}
	}

	public static void enableLogging(boolean enable) {
		Log.showLog = enable;
	}

	public static void i(String msg) {
		if (showLog) {
			android.util.Log.i(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (showLog) {
			android.util.Log.v(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (showLog) {
			android.util.Log.w(TAG, msg);
		}
	}

}
