/*
 * Opens a "more apps" web page in a browser as a takeover. loadTakeover checks for an active
 * network, then asks the delegate through takeoverLoadCompleted whether to proceed. It launches a
 * view intent whose query carries the device id, bundle id and zone, then reports
 * takeoverFinished. Every delegate call is skipped when the delegate is null.
 */
package com.quavano.muneris.plugins;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.interfaces.TakeoverPlugin;
import com.quavano.muneris.interfaces.VariableProvider;

import java.util.HashMap;
import java.util.Map;

public class Moreapps implements Plugin, TakeoverPlugin
{
	public void initialize(VariableProvider config) {
		
	}

	public void reconfigure(VariableProvider config) {
		
	}

	private String getDeviceID() {
		String aid = Settings.Secure.getString(Manager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// A device that returns no ANDROID_ID gets a fixed placeholder, so the uid parameter is
		// never the string "null".
		if(aid == null) aid = "UNKNOWN_ANDROID_ID";
		return aid;
	}
	
	public void loadTakeover(final String zone, final TakeoverDelegate del) 
	{
		String uid = this.getDeviceID();
		String aid = Manager.getBundleId();
		
		// Verify network connectivity. If no network then give up.
        ConnectivityManager manager = (ConnectivityManager) Manager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info == null) {
        	if(del != null) del.takeoverLoadFailed();
        	return;
        }
        
        // Assume it is loaded and act as if a call to takeoverLoadCompleted was made.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("plugin", this);
        
        // A false answer from the delegate cancels the launch, and no takeoverFinished follows.
        if(del != null && !del.takeoverLoadCompleted(params)) return;        
        
        // Launch
		Intent i = new Intent(Intent.ACTION_VIEW,  
				Uri.parse("https://service.example/moreapps/android/?uid=" + uid + "&aid=" + aid + "&zone=" + zone));
		Manager.getContext().startActivity(i);
		
		// This fires right after the activity is started, not when the user leaves the page.
		if(del != null) del.takeoverFinished(params);
	}
}
