/*
 * Asks the server for a new session when SessionManager has none, and stores the parsed session
 * there. A static status shared by all instances is PENDING after construction, RUNNING in
 * doInBackground and STOPPED in onPostExecute, so getTaskStatus reports whichever instance changed
 * it last.
 */
package com.w3i.offerwall.task_;

import com.w3i.offerwall.business.SessionResponse;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.util.Log;

/**
 * The class is used for creating a new session when there is no existing one
 */
public class CreateSessionTask extends BaseAsyncTask
{
	private static STATUS taskStatus = STATUS.STOPPED;
	public CreateSessionTask()
	{		
		super();
		taskStatus = STATUS.PENDING;
	}
	public static STATUS getTaskStatus()
	{
		return taskStatus;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		taskStatus = STATUS.RUNNING;
		String result = null;
		// When a session already exists, no request is made and null goes to onPostExecute, which
		// then skips parsing.
		if (SessionManager.hasSession())
		{
		}else
		{
			String url = getBaseUrl() + "/PublicServices/MobileTrackingApiRestV1.svc/Session/Get";
			String body = new PublisherJsonRequestManager().getCreateSessionRequest();
			Log.d("CreateSession request: " + body);
			result = super.doInBackground(url, body);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		Log.d("CreateSession response:" + result);
		//parse the response json form the result if result is not null
		if(result != null)
		{
			SessionResponse response = JsonParserFactory.getCreateSessionResponse(result);
			// Only a response that carries a session replaces the one in SessionManager.
			if (response.getSession() != null)			
				SessionManager.setSessionResponse(response);
		}
		Log.d("Get CreateSession request completed.");
		taskStatus = STATUS.STOPPED;		
		super.onPostExecute(result);
	}
}
