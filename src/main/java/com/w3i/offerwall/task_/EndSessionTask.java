/*
 * Ends the current session. The id comes from SessionManager, or from setSessionId when
 * SessionManager holds none, and a value of zero or less stops the task with null. It keeps the
 * same static PENDING, RUNNING, STOPPED status as the other tasks.
 */
package com.w3i.offerwall.task_;

import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.util.Log;

/**
 * The class is used for ending the current session
 */
public class EndSessionTask extends BaseAsyncTask
{
	private static STATUS taskStatus = STATUS.STOPPED;

	public EndSessionTask()
	{		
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
		long sessionId = 0;
		if (SessionManager.hasSession())
		{
			sessionId = SessionManager.getSessionId();
		}else
		{
			sessionId = getSessionId();
		}
		
		if (sessionId <= 0)
		{
			Log.d("EndSessionTask: There is no existing session. Halting EndSession.");
		}else
		{
			String url = getBaseUrl() + "/PublicServices/MobileTrackingApiRestV1.svc/Session/End/Put";
			String body = new PublisherJsonRequestManager().getEndSessionRequest(sessionId);			
			// The stored session is cleared before the end request is sent, so it is dropped even
			// if the request fails.
			SessionManager.setSessionResponse(null);
			Log.d("EndSessionRequest: " + body);
			result = super.doInBackground(url, body);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		Log.d("EndSessionResponse: " + result);
		taskStatus = STATUS.STOPPED;

		super.onPostExecute(result);
	}
}
