package com.w3i.advertiser;

/**
 * A helper class to make logging fully optional.
 *
 */
class Log {

	/**
	 * The tag that identifies all messages logged by this class.
	 */
	private static String TAG = "W3iAdvertiserSdk";

	/**
	 * Whether logging is enabled or not. If it's not enabled, then the methods
	 * in this class effectively behave like no-ops.
	 */
	private static boolean showLog = false;

	/**
	 * Every level is dropped unless enableLogging(true) was called, because showLog starts false.
	 */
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

	/**
	 * The flag is static, so this switches logging for every class in the package.
	 */
	public static void enableLogging(boolean enableLogging) {
		Log.showLog = enableLogging;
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
