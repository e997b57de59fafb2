/*
 * Fetches the device's available balance and shows any messages and violations from the reply. It
 * then starts a RedeemCurrencyTask with that balance, the same Context and listener, and the
 * session id used here. Session lookup and the static status follow the same pattern as the other
 * tasks.
 */
package com.w3i.offerwall.task_;

import android.content.Context;

import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetDeviceBalance;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.util.Log;

/**
 * The class fetches the available device balance and hands it on to RedeemCurrencyTask for redemption.
 */
public class GetDeviceBalanceTask extends BaseAsyncTask
{	
	private static STATUS taskStatus = STATUS.STOPPED;
	private Context context = null;
	private W3iListener currencyListener = null;

	public GetDeviceBalanceTask(Context context, W3iListener currencyListener)
	{
		super();
		this.context = context;
		taskStatus = STATUS.PENDING;
		this.currencyListener = currencyListener;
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
		// The session in SessionManager wins. The id from setSessionId is only a fallback, and
		// zero or less means there is no session.
		if (SessionManager.hasSession())
		{
			sessionId = SessionManager.getSessionId();
		}else
		{
			sessionId = getSessionId();
		}		
		
		if (sessionId <= 0)
		{
			Log.d("GetDeviceBalance: No existing session! Halintg...");
			return null;
		}
		// Storing the resolved id lets onPostExecute hand the same id to RedeemCurrencyTask, even
		// when the id came from SessionManager.
		setSessionId(sessionId);
		String url = getBaseUrl() + "/PublicServices/AfppApiRestV1.svc/Device/Balance/Available/Get";
		String body = PublisherJsonRequestManager.getAvailableDeviceBalanceRequest(sessionId);
		Log.d("GetDeviceBalance request: " + body);
		return super.doInBackground(url, body);		
	}
	
	
	@Override
	protected void onPostExecute(String result)
	{
		Log.d("GetDeviceBalance response: " + result);		
		if(result != null)
		{
			// Parse the response string.
			// Show msg and violations if any.
			// Pass the control to the RedeemCurrencyTask for processing of Redemption.
			GetDeviceBalance availableDeviceBalance = JsonParserFactory.getAvailableDeviceBalance(result);
			// A null parse ends here: no dialog and no redemption, and the listener still gets the
			// raw result.
			if (availableDeviceBalance != null)
			{
				DialogManager.getInstance().showMessagesDialog(context, availableDeviceBalance.getMessages(), availableDeviceBalance.getViolations());
				RedeemCurrencyTask redeemCurrencyTask = new RedeemCurrencyTask(context, currencyListener);
				redeemCurrencyTask.setDeviceBalance(availableDeviceBalance);
				redeemCurrencyTask.setSessionId(getSessionId());
				redeemCurrencyTask.execute();
			}
		}
		// Drops the Context so the finished task no longer holds it; the redemption task was given
		// its own reference.
		context = null;
		taskStatus = STATUS.STOPPED;
		super.onPostExecute(result);
	}
}
