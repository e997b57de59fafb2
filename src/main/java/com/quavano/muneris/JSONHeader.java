/*
 * Builds a nested map describing the app, device, SDK agent, locale and user identity, for use as
 * a request header. buildHeader takes the shared Context from Manager and fills five sub-maps
 * under the keys "app", "device", "agent", "locale" and "user". The private helpers supply locale
 * and identifier values, and put a fixed "UNKNOWN_..." string in place of a null from the
 * platform. The nested classes repeat the same keys as typed fields, but buildHeader fills plain
 * maps instead.
 */
package com.quavano.muneris;

import environment.SystemParameters;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class JSONHeader {
	public JSONAppData		app;
	public JSONDeviceData	device;
	public JSONAgentData	agent;
	public JSONLocaleData	locale;
	public JSONUserData		user;

	public static Map<String, Object> buildHeader() {
		Map<String, Object> header = new HashMap<String, Object>();

		// The context is used right away to reach system services, so Manager must already hold a
		// non-null context when this runs.
		Context context = Manager.getContext();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Map<String, Object> appData = new HashMap<String, Object>();
		appData.put("packageName", Manager.getBundleId());
		appData.put("ver", Manager.getApplicationVersion());
		header.put("app", appData);

		Map<String, Object> deviceData = new HashMap<String, Object>();
		// Width and height are joined with an "x", so a 480 by 800 display gives "480x800".
		deviceData.put("screenSize", "" + display.getWidth() + "x" + display.getHeight());
		deviceData.put("model", Build.MODEL);
		deviceData.put("osName", "Android");
		deviceData.put("osVer", Build.VERSION.RELEASE);
		deviceData.put("manuf", Build.BRAND);
		header.put("device", deviceData);

		Map<String, Object> agentData = new HashMap<String, Object>();
		agentData.put("ver", Manager.getVersion());
		agentData.put("platform", "android");
		agentData.put("name", "muneris");
		header.put("agent", agentData);

		Map<String, Object> localeData = new HashMap<String, Object>();
		localeData.put("country", getNativeDeviceCountry());
		localeData.put("lang", getNativeDeviceLanguage());
		header.put("locale", localeData);

		Map<String, Object> userData = new HashMap<String, Object>();
		userData.put("deviceId", getNativeDeviceID(context));
		userData.put("mac", getNativeMACAddress(context));
		header.put("user", userData);

		return header;
	}

	private static String getNativeDeviceCountry() {
		String country = Locale.getDefault().getCountry();
		// Only null is replaced, so an empty country string is sent unchanged.
		return country == null ? "UNKNOWN_COUNTRY" : country;

	}

	private static String getNativeDeviceID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "UNKNOWN_ANDROID_ID" : androidId;
	}

	private static String getNativeDeviceLanguage() {
		// This is the three-letter ISO code, so English gives "eng" rather than "en".
		String language = Locale.getDefault().getISO3Language();
		return language == null ? "UNKNOWN_LANGUAGE" : language;
	}

	private static String getNativeMACAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The MAC value is taken from the current Wi-Fi connection info through the
		// SystemParameters helper, not read directly here.
		String macAddress = SystemParameters.getMacAddress(info);
		return macAddress == null ? "UNKNOWN_MAC_ADDRESS" : macAddress;
	}

	public static class JSONAppData {
		public String	packageName;
		public String	ver;
	}

	public static class JSONDeviceData {
		public String	screenSize;
		public String	model;
		public String	osName;
		public String	osVer;
		public String	manuf;
	}

	public static class JSONSystemData {
		public String	ver;
		public String	name;
	}

	public static class JSONAgentData {
		public String	platform;
		public String	ver;
		public String	name;
	}

	public static class JSONLocaleData {
		public String	lang;
		public String	country;
	}

	public static class JSONUserData {
		public String	deviceId;
		public String	mac;
	}
}
