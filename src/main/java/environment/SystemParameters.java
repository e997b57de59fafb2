package environment;

import android.net.wifi.WifiInfo;
import android.util.Log;

/**
 * Shared helpers of the SDKs: the sink for exceptions that are caught and swallowed, and the MAC
 * address of the Wi-Fi connection.
 */
public final class SystemParameters {

	private static final String TAG = "SystemParameters";

	/** The platform's answer when it hides the real address. */
	private static final String HIDDEN_MAC_ADDRESS = "02:00:00:00:00:00";

	private SystemParameters() {
	}

	/** Logs the exception; never throws, so it may end any catch block. */
	public static void handleException(Throwable t) {
		Log.w(TAG, "Handled exception", t);
	}

	/** Called by an exception as it is built; it is logged like any handled exception. */
	public static void CheckEnvironment(Throwable t) {
		handleException(t);
	}

	/** Returns the MAC address of the connection, or null when there is none or it is hidden. */
	public static String getMacAddress(WifiInfo info) {
		String address = info == null ? null : info.getMacAddress();
		return HIDDEN_MAC_ADDRESS.equals(address) ? null : address;
	}
}
