/*
 * Lazily created singleton that answers network questions through Android's ConnectivityManager
 * and WifiManager. It reports whether there is an active connection, whether that connection is
 * Wi-Fi or cellular, and the Wi-Fi MAC address. The Wi-Fi lookups first check the
 * ACCESS_WIFI_STATE permission and return null when it is missing. Most failures are caught and
 * logged, so callers get false or null rather than an exception. release clears the singleton so
 * that the next getInstance call builds a new one.
 */
package com.w3i.advertiser;

import environment.SystemParameters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.w3i.offerwall.manager.PublisherSharedDataManager;

/** Gathers data about the network. **/

public class NetworkConnectionManager {
	
	// Static Members
	private static NetworkConnectionManager instance;
	
	// Class Members
	private Context context;
	
	
	// Constructors	
	private NetworkConnectionManager(Context context) {
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not hold on to an Activity.
		this.context = context.getApplicationContext();
	}
		
	public static NetworkConnectionManager getInstance() {
		// When there is no instance yet, falls back to the context held by
		// PublisherSharedDataManager.
		return (instance == null) ? getInstance(PublisherSharedDataManager.getContext()) : instance;
	}
		
	public static NetworkConnectionManager getInstance(Context context) {
		// Only the first call's context is used. Later contexts are ignored until release clears
		// the instance.
		if (instance == null) {
			instance = new NetworkConnectionManager(context);
		}
		
		return instance;
	}
	
	/**
	 * Returns true if we have permission to access Wi-fi state information, 
	 * false otherwise.  
	 * @return (boolean) 
	 */
	public boolean checkWifiAccessPermissions() {
		String permission = "android.permission.ACCESS_WIFI_STATE";
		// Grants access if either the calling process or this app holds the permission.
		int res = context.checkCallingOrSelfPermission(permission);
		boolean canAccessWifiState = res == PackageManager.PERMISSION_GRANTED;
		if (!canAccessWifiState) {
			Log.d("Permission " + permission + " is unavailable.");
			Log.d("Unable to access MAC Address.");
		}
		return canAccessWifiState;
	}	
	
	public String getMacAddress() {
		if (!checkWifiAccessPermissions()) {
			return null;
		}
		String wlanMacAddress = null;
		WifiInfo wifiInfo = getWifiInfo();
		if(wifiInfo != null) {
			try {
			    // Any exception while reading the address is logged and handed to
			    // SystemParameters.handleException, and the result stays null.
			    wlanMacAddress = SystemParameters.getMacAddress(wifiInfo);
			} catch (Exception e) {
				Log.e("Exception caught in getMacAddress module: " + e);
				SystemParameters.handleException(e);
			}
		}
		return wlanMacAddress;
	}
	
	
	/**
	 * @return A WifiInfo object containing the WiFi connection if present
	 * 		   and available, NULL otherwise.
	 */
	public WifiInfo getWifiInfo() {
		// The system services below are fetched through this context from AdvertiserSharedData,
		// not through the stored field.
		Context context = AdvertiserSharedData.getContext();
		if (!checkWifiAccessPermissions()) {
			return null;
		}
		
		WifiInfo wifiInfo = null;

		try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            int netType;
            
   			android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
   			// With no active network, getActiveNetworkInfo returns null. The dereference then
   			// throws, and the catch below leaves the result null.
   			netType = networkInfo.getType();
      		
   			// Connection info is read only while the active network is Wi-Fi. On a cellular
   			// network the result stays null.
   			if (netType == ConnectivityManager.TYPE_WIFI) {
   				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

   				if (wifiManager != null) {
   					wifiInfo = wifiManager.getConnectionInfo();
   				} else {
   					//Can't run getConnectionInfo because Wifi isn't present
   					Log.i( "Wifi Connectivity Status: WIFI NOT PRESENT" );
   				}
      		}
        } catch (Exception e) {
        	Log.e("Exception caught in getWifiInfo module: " + e);
        }

        return wifiInfo;
	}
	
	/**
	 * @return boolean indicating if the device is currently connected to WiFi or WWAN.
	 */
	public boolean isConnected() {
		
		boolean isConnected = false;
		
		try {
			ConnectivityManager connectivityManager;

			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager != null) {
				// No active network makes this line throw, and the catch turns that into false.
				isConnected = connectivityManager.getActiveNetworkInfo().isConnected();
			} else {
				Log.i( "The connection manager is not currently available." );
			}
		} catch (Exception e) {
			Log.i( "The connection manager is not currently available.  Unable to establish a network connection." );
		}

		return isConnected;
	}
	
	/**
	 * @return boolean indicating if the device's active network is WiFi.
	 */
	public boolean isConnectedToWifi() {
		
		boolean isOnWifi = false;
		
		try {
			ConnectivityManager connectivityManager;
			int netType;
    
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    
			android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			netType = networkInfo.getType();

			// No active network throws before this line, and the catch leaves the result false.
			isOnWifi = netType == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			Log.e("Exception caught in DeviceData in isCellular Module:" + e);
			SystemParameters.handleException(e);
		}
		
		return isOnWifi;
	}
	
	public boolean isOnCellular() {
		// Fetches the shared instance rather than using this object directly.
		NetworkConnectionManager networkConnectionManager = NetworkConnectionManager.getInstance(context);
		
		boolean isConnected = networkConnectionManager.isConnected();
		boolean isConnectedWifi = networkConnectionManager.isConnectedToWifi();
				
		// Cellular means connected on a network that is not Wi-Fi. For example, connected over
		// mobile data gives true && !false, which is true. Connected over Wi-Fi gives true &&
		// !true, which is false.
		return isConnected && !isConnectedWifi;
	}
	
	public void release() {
		// Clears the singleton so the next getInstance builds a fresh one. This object's context
		// is cleared as well, so it should not be used after release.
		instance = null;
		context = null;
	}
	
}
