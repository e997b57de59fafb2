/*
 * Sends one HTTP POST with a fixed body to a fixed URL off the main thread. Back on the main
 * thread, it stores the response in AdvertiserSharedData, clears the FirstRun preference when the
 * response contains SUCCESS, and reports the outcome to the listener. Arguments passed to execute
 * are ignored, because the constructor supplies the URL and body.
 */
package com.w3i.advertiser;

import environment.SystemParameters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.net.UnknownHostException;

/**
 * Executes the HTTP Post request in a background thread.
 */
public class AdvertiserBaseAsyncTask extends AsyncTask<String, String, String> {

	private String mUrl;
	private String mBody;
	private W3iAdvertiser mAdvListener;
	private SharedPreferences sharedPreferences;

	public AdvertiserBaseAsyncTask(Context context, W3iAdvertiser advListener, String url, String body) {
		mUrl = url;
		mBody = body;
		mAdvListener = advListener;
		sharedPreferences = context.getSharedPreferences("com.w3i.advertiser", Context.MODE_PRIVATE);
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays null when the request throws, and onPostExecute treats null as failure.
		String result = null;
		try {
			result = new HttpConnectionManager().executeServerRequest(mUrl, mBody);
		} catch (UnknownHostException e) {
			Log.e("Exception caught: " + e);
			SystemParameters.handleException(e);
		} catch (Exception e) {
			Log.e("Exception caught: " + e);
			SystemParameters.handleException(e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		AdvertiserSharedData.setResponse(result);
		// A null result, or one without the substring SUCCESS, counts as failure. The listener is
		// optional in both branches.
		if(result != null && result.contains("SUCCESS")) {
			sharedPreferences.edit().putBoolean("FirstRun", false).commit();
			if(mAdvListener != null)
				mAdvListener.onActionComplete(true);
		} else {
			if(mAdvListener != null)
				mAdvListener.onActionComplete(false);
		}
		
	}
	
	
}
