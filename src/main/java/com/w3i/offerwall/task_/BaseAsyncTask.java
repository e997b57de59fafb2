/*
 * Runs one HTTP request off the UI thread. Subclasses build a URL and body in their own
 * doInBackground and pass both to this one, which posts them through OfferwallConnectionManager
 * and returns the response text, or null. onPostExecute then hands that text, once, to the
 * listener set by setOnCompletionListener, and fail() drives the same path with null.
 */
package com.w3i.offerwall.task_;

import environment.SystemParameters;

import android.os.AsyncTask;

import com.google.gson.JsonParseException;
import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.offerwal.interfaces.OnTaskCompletedListener;
import com.w3i.offerwall.manager.OfferwallConnectionManager;
import com.w3i.offerwall.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;

/**
 * The class is based via Asynctask class with basic execute.
 * Expects the request url and the request body as parameters and returns the server response.
 */
public class BaseAsyncTask extends AsyncTask<String, Integer, String>
{
	private long sessionId = 0;
	private OnTaskCompletedListener listener = null;
	
	@Override
	protected String doInBackground(String... urlAndBody)
	{
		String result = null;		
		// Exactly two arguments are needed, URL then body; any other count logs and returns null
		// without sending a request.
		if (urlAndBody.length != 2)	
		{
			Log.d("BaseAsyncTask: Inavalid Params");
		}else
		{
			String url = urlAndBody[0];
			String body = urlAndBody[1];
			if (NetworkConnectionManager.getInstance().isConnected() && (url != null))
			{
				try
				{
					// The URL must contain an http or https scheme; otherwise no request is sent
					// and null is returned.
					if (url.contains("http://") || url.contains("https://"))
					{
						Log.d("BaseAsyncTask request : " + this.getClass().getName());
						result = OfferwallConnectionManager.getServerResponse(url, body);						
					}
				}catch(UnknownHostException uhe)
				{
					Log.e("Exception caught in BaseAsyncTask in doInBackground:" + uhe);
					SystemParameters.handleException(uhe);
				}catch(ClientProtocolException cpe)
				{
					Log.e("Exception caught in BaseAsyncTask in doInBackground:" + cpe);
					cpe.printStackTrace();
				}catch(JsonParseException jse)
				{
					Log.e("Exception caught in BaseAsyncTask in doInBackground:" + jse);
					jse.printStackTrace();
				}catch(IOException ioe)
				{
					Log.e("Exception caught in BaseAsyncTask in doInBackground:" + ioe);
					SystemParameters.handleException(ioe);
				}catch(Exception e)
				{
					Log.e("Exception caught in BaseAsyncTask in doInBackground:" + e);
					SystemParameters.handleException(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * The server the URLs point at: the system property w3i.offerwallUrl, else the W3i API.
	 */
	protected static String getBaseUrl()
	{
		return System.getProperty("w3i.offerwallUrl", "https://api.offerwall.example");
	}
	
	public void fail()
	{
		Log.d(this.getClass().getName() + ".fail().");
		// Calls onPostExecute directly on the current thread, so the subclass's cleanup runs and
		// the listener gets null.
		onPostExecute(null);
	}
	
	protected long getSessionId()
	{
		return sessionId;
	}

	@Override
	protected void onPostExecute(String response)
	{
		if (listener != null)
		{			
			listener.onTaskCompleted(response);
			// Clearing the listener makes notification one-shot, so a later fail() or a second
			// call reaches no listener.
			listener = null;
		}	
		Log.d("BaseAsyncTask response : " + this.getClass().getName());
	}
	
	public void setOnCompletionListener(OnTaskCompletedListener listener)
	{
		this.listener = listener;
	}
	
	public void setSessionId(long sessionId)
	{
		this.sessionId = sessionId;
	}
	
	public enum STATUS 
	{
		PENDING,
		RUNNING,
		STOPPED
	};
}
