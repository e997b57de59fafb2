/*
 * Shows an offer wall built from the "offeringItems" config array as a native list dialog and
 * starts a takeover for the picked zone. showOfferWall reads title, zone and image from each item,
 * plus the title text under "messages", and hands them to showNativeOfferWall, which builds the
 * dialog on the UI thread. A tap dismisses the dialog and routes the entry's zone through
 * Manager.loadTakeover with the caller's TakeoverDelegate.
 */
package com.quavano.muneris.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.OfferWallPlugin;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.interfaces.VariableProvider;
import com.quavano.muneris.json.JSONArray;
import com.quavano.muneris.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Offers implements Plugin, OfferWallPlugin
{
	VariableProvider config;
	
	public static class ChoiceEntry
	{
		public String title;
    	public String zone;
    	public String image;
    	
		public ChoiceEntry(String title, String zone, String image)
    	{
			this.title = title;
    		this.zone = zone;
    		this.image = image;
    	}		
	}
	
	public interface OfferWallDelegate
	{
		void zoneSelected(String zone);
	}
	
	/**
	 * entries and del are used without null checks; entries give both the listed titles and the
	 * zone reported for a tap.
	 */
	public static void showNativeOfferWall(final Activity act, final String title, final String message, final ChoiceEntry[] entries, final OfferWallDelegate del) 
	{
		class RunMe implements Runnable {
			public void run() {			    
			    AlertDialog.Builder builder = new AlertDialog.Builder(act);
			    builder.setTitle(title);			    
			    
			    List<String> titles = new ArrayList<String>();
			    for(int i = 0; i < entries.length; ++i) 
			    	titles.add(entries[i].title);
			    
			    class ChoiceListener implements DialogInterface.OnClickListener {
			    	public void onClick(DialogInterface di, int index) {
			    		di.dismiss();
			    		// The dialog's index matches entries because titles were added in the same
			    		// order; for example, tapping the second row reports entries[1].zone.
			    		del.zoneSelected(entries[index].zone);
			    	}
			    }
			    
			    builder.setItems(titles.toArray(new String[titles.size()]), new ChoiceListener());
			    // Cancelling the dialog closes it without calling the delegate.
			    builder.setCancelable(true);
			    AlertDialog dlg = builder.create();
			    dlg.show();
		    }
		}    	
		
		act.runOnUiThread(new RunMe());
	}

	public int getOfferCount() 
	{
		// A missing "offeringItems" value counts as zero offers, with an error logged.
		JSONArray offerArr = (JSONArray)config.get("offeringItems");
		if(offerArr == null) {
			Manager.logError("No OfferWall entries available.");
			return 0;
		}
		return offerArr.length();
	}

	public void initialize(VariableProvider config) 
	{
		this.config = config;
	}

	/**
	 * The new config takes effect on the next getOfferCount or showOfferWall call, since both read
	 * it each time.
	 */
	public void reconfigure(VariableProvider config) 
	{
		this.config = config;
	}

	public void showOfferWall(final TakeoverDelegate del) 
	{
		JSONArray offerArr = (JSONArray)config.get("offeringItems");
		if(offerArr == null) {
			Manager.logError("No OfferWall entries to display.");
			return;
		}

		String title = ((JSONObject)config.get("messages")).optString("title");
		String msg = ((JSONObject)config.get("messages")).optString("error");
		
		List<ChoiceEntry> choices = new ArrayList<ChoiceEntry>();
		
		for(int i = 0; i < offerArr.length(); ++i) {
			JSONObject entry = (JSONObject)offerArr.opt(i);			
			String offerTitle = entry.optString("title");
			String zone = entry.optString("zone");
			String image = entry.optString("image");
			choices.add(new ChoiceEntry(offerTitle, zone, image));
		}
		
		class Handler implements OfferWallDelegate {
			public void zoneSelected(String zone) {
				Manager.loadTakeover(zone, del);
			}
		}
		
		showNativeOfferWall(Manager.getContext(), title, msg, choices.toArray(new ChoiceEntry[choices.size()]), new Handler());
	}
}
