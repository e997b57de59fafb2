/*
 * Buffers analytics events in memory and writes them in batches to private files. logEvent adds a
 * map with params, event name, session id and timestamp under the monitor lock. Callers poll
 * shouldSpool and then call spoolToDisk, which swaps out the buffer and writes it as one JSON
 * array.
 */
package com.quavano.muneris.plugins;

import android.content.Context;

import com.quavano.muneris.Manager;
import com.quavano.muneris.json.JSONArray;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MunerisLogger {
	List<HashMap<String, Object>> entries;
	Object monitor;
	int maxEntries;
	/**
	 * One random id per logger instance, stamped on every entry as "sid".
	 */
	final String sessionId;
	boolean uploading;
	
	public MunerisLogger(int maxEntries) {
		entries = new ArrayList<HashMap<String, Object>>();
		monitor = new Object();
		sessionId = UUID.randomUUID().toString();
		this.maxEntries = maxEntries;
	}
	
	private int getTimeSince1970() {
		// Whole seconds since the Unix epoch, truncated to int.
		return (int)(new Date().getTime()/1000);
	}
	
	@SuppressWarnings("unchecked")
	public void logEvent(String ev, Map<String, Object>params) {
		// Update the log entry
		Manager.log("Logging event: " + ev);
		
		HashMap<String, Object> entry = new HashMap<String, Object>();
		if(params != null) {
			entry.put("params", params);
		}
		if(ev != null) {
			entry.put("ev", ev);
		}
		entry.put("sid", sessionId);
		entry.put("ts", getTimeSince1970());		
		
		// Append to the list
		synchronized(monitor) {
			entries.add(entry);
		}
	}

	public void setMaxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
	}

	public boolean shouldSpool() {
		synchronized(monitor) {
			// For example, with maxEntries 50 this turns true at the fiftieth entry.
			return entries.size() >= maxEntries;
		}
	}
	
	public void spoolToDisk() {
		List<HashMap<String, Object>> oldEntries;
		synchronized(monitor) {
			if(entries.isEmpty()) 
				return;
			oldEntries = entries;
			// The swap happens under the lock but the file write does not, so logEvent is not
			// blocked during I/O. On a write error the exception is logged and the swapped-out
			// entries are not put back.
			entries = new ArrayList<HashMap<String, Object>>();
		}
		
		String fname = "log_" + getTimeSince1970() + "_" + UUID.randomUUID() + ".muneris-events";
		Manager.log("Spooling " + oldEntries.size() + " event log entries to file " + fname);
		
		try {
			String data = new JSONArray(oldEntries).toString();
			FileOutputStream oStr = Manager.getContext().openFileOutput(fname, Context.MODE_PRIVATE);
			oStr.write(data.getBytes());
			oStr.flush();
			oStr.close();		
		} catch(Exception e) {
			Manager.logError(e.toString());
		}
		
		Manager.log("Spooling event log completed");
	}	
}
