/*
 * Downloads past offers for the current session, using the download parameters that HistoryManager
 * supplies. Each returned entry is added to HistoryManager, followed by the server's total offer
 * count. Session lookup and the static status follow the other tasks.
 */
package com.w3i.offerwall.task_;

import environment.SystemParameters;

import com.w3i.offerwall.business.DeviceHistoryResponse;
import com.w3i.offerwall.business.OfferHistory;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.util.Log;

/**
 * The class is used to retrieve a list of previous offers info
 */
public class GetHistoryTask extends BaseAsyncTask
{
   private static STATUS taskStatus = STATUS.STOPPED;
   
   public GetHistoryTask()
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
			Log.d("GetHistoryTask: No existing session! Halting...");
			return null;
		}
		
		String url = getBaseUrl() + "/PublicServices/AfppApiRestV1.svc/Device/Offer/History/Get";
		// The request body combines HistoryManager's current download parameters with the session
		// id, so which entries come back depends on that shared state.
		String body = PublisherJsonRequestManager.getHistoryBody(HistoryManager.getInstance().getDownloadParams(), sessionId);
		return super.doInBackground(url, body);
	}
   
	@Override
	protected void onPostExecute(String result)
	{		
	   Log.d("GetHistoryTask response: " + result);
	   if(result != null)
	   {
		   DeviceHistoryResponse deviceHistoryResponse;
    	   HistoryManager manager = HistoryManager.getInstance();
    	   
    	   try
    	   {
    		   deviceHistoryResponse = JsonParserFactory.getDeviceHistory(result);
    		   // Entries are passed to add in response order. The total count is set only after
    		   // the loop finishes, so a failure partway through leaves the total unset for this
    		   // run.
    		   for(OfferHistory oh : deviceHistoryResponse.getOfferHistories())
    		   {
    			   manager.add(oh);
    		   }
    		   manager.setMaxItemsAvailable(deviceHistoryResponse.getTotalOfferCount());
    	   }catch(ClassCastException cce)
    	   {
    		   Log.e("Exception caught in Reward HistroyActivity:" + cce);
    		   SystemParameters.handleException(cce);
    	   }catch(Exception e)
    	   {
    		   Log.e("Exception caught in Reward HistroyActivity:" + e);
    		   SystemParameters.handleException(e);
    	   }

	   }
	   
	   taskStatus = STATUS.STOPPED; 
	   super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
