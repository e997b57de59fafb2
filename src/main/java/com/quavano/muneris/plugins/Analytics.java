/*
 * Buffers analytics events in a logger, writes them out as files and uploads those files to the
 * server on a timer. Log calls go to the logger, with the suffixes .start and .end for timed
 * events. Every uploadFrequency seconds an UploadTask spools the logger to disk when it asks for
 * that, uploads any .muneris-events files that have no request in flight, and schedules the next
 * task on the same Timer. LogUploadCallback deletes a file after a successful upload and, on an
 * error, only releases it so the next tick sends it again.
 */
package com.quavano.muneris.plugins;

import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.AnalyticsPlugin;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.RequestDelegate;
import com.quavano.muneris.interfaces.VariableProvider;
import com.quavano.muneris.json.JSONArray;
import com.quavano.muneris.json.JSONObject;
import com.quavano.muneris.json.JSONTokener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.HttpResponse;

public class Analytics implements Plugin, AnalyticsPlugin {
	MunerisLogger logger;
	/**
	 * Upload interval in seconds; 60 gives a delay of 60000 ms between ticks.
	 */
	float uploadFrequency;
	Timer uploadTimer;
	/**
	 * Files with an upload request in flight, so a slow request does not make the next tick send
	 * the same file twice.
	 */
	Vector<String> uploadingFiles;

	public Analytics() {
		uploadingFiles = new Vector<String>();
		uploadFrequency = 60f; // TODO FINE TUNE UPLOAD FREQUENCY
	}

	@Override
	public void initialize(VariableProvider config) {
		// Entry limit for the logger: 64 unless the config holds maxEntries.
		int maxEntries = 64;
		Integer configuredMax = (Integer) config.get("maxEntries");
		if (configuredMax != null) {
			maxEntries = configuredMax;
		}
		// The logger survives reconfigure and gets only its new limit, so events already buffered
		// are kept.
		if (logger == null) {
			logger = new MunerisLogger(maxEntries);
		}
		logger.setMaxEntries(maxEntries);

		// Each initialize or reconfigure cancels the previous Timer and starts a new one with its
		// own self-rescheduling task.
		if (uploadTimer != null) {
			uploadTimer.cancel();
		}
		uploadTimer = new Timer();
		uploadTimer.schedule(new UploadTask(), (long) (uploadFrequency * 1000f));
	}

	@Override
	public void logEndEvent(String eventName, Map<String, Object> params) {
		Manager.log("Logging end event: " + eventName);
		logger.logEvent(eventName + ".end", params);
	}

	@Override
	public void logEvent(String eventName, Map<String, Object> params) {
		Manager.log("Logging event: " + eventName);
		logger.logEvent(eventName, params);
	}

	@Override
	public void logStartEvent(String eventName, Map<String, Object> params) {
		Manager.log("Logging start event: " + eventName);
		logger.logEvent(eventName + ".start", params);
	}

	@Override
	public void reconfigure(VariableProvider config) {
		initialize(config);
	}

	public void upload() {
		class LogFilenameFilter implements FilenameFilter {
			public boolean accept(java.io.File dir, String name) {
				return name.endsWith(".muneris-events");
			}
		}
		String[] files = Manager.getContext().getFilesDir().list(new LogFilenameFilter());
		for (String file : files) {
			if (!uploadingFiles.contains(file)) {
				try {
					Manager.log("Uploading data event log file: " + file);
					FileInputStream fileStream = Manager.getContext().openFileInput(file);
					// The buffer is sized from available(), so one read is expected to fill it
					// with the whole file.
					byte[] data = new byte[fileStream.available()];
					BufferedInputStream inStream = new BufferedInputStream(fileStream);
					inStream.read(data);
					inStream.close();
					String dataString = new String(data);
					Manager.log("LOADING DATA: " + dataString);
					JSONArray eventArray = new JSONArray(new JSONTokener(dataString));
					Map<String, Object> requestData = new HashMap<String, Object>();
					requestData.put("events", eventArray);
					Manager.request("logEvents", requestData, new LogUploadCallback(file));
					// The file is marked only after the request was started; if reading or parsing
					// throws, it stays unmarked and the next tick tries it again.
					uploadingFiles.add(file);
				} catch (Exception e) {
					Manager.logError(e.toString());
				}
			}
		}
	}

	class LogUploadCallback implements RequestDelegate {
		final String file;

		public LogUploadCallback(String file) {
			this.file = file;
		}

		public void requestComplete(HttpResponse r, JSONObject json, JSONObject headers) {
			Manager.log("Finished uploading log file " + file);
			uploadingFiles.remove(file);
			// The file is deleted only after the server has confirmed the upload.
			if (!new File(Manager.getContext().getFilesDir(), file).delete()) {
				Manager.logError("Unable to delete uploaded log file: " + file);
			}
		}

		public void requestError(final HttpResponse r) {
			Manager.log("Error uploading log file " + file + ", will try again later.");
			uploadingFiles.remove(file);
		}
	}

	class UploadTask extends TimerTask {
		public void run() {
			if (logger.shouldSpool()) {
				logger.spoolToDisk();
			}
			upload();
			// Each run queues the next one on the same Timer, which keeps the upload cycle going.
			uploadTimer.schedule(new UploadTask(), (long) (uploadFrequency * 1000f));
		}
	}
}
