/*
 * Fetches the featured offer for the current session and, when the reply has offer data, shows its
 * messages and a two-button dialog for it. onPostExecute passes the parsed reply to
 * processGetFeaturedOfferCompleted. That method saves the offer's publisher currencies to
 * SelectedCurrencyManager and wires the dialog buttons either to open the offer description or to
 * record an offer click. Status and session lookup follow the other tasks.
 */
package com.w3i.offerwall.task_;

import android.app.Activity;

import com.w3i.offerwall.business.GetFeaturedOfferResponse;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SelectedCurrencyManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.ui.CustomAlertDialog;
import com.w3i.offerwall.util.Log;

/**
 * AsyncTask which gets the featured offer and displays it in a dialog
 */
public class GetFeaturedOfferTask extends BaseAsyncTask
{
	private Activity parentActivity = null;
	private static STATUS taskStatus = STATUS.STOPPED;
	
	public GetFeaturedOfferTask(Activity activity)
	{
		super();
		
		parentActivity = activity;
		taskStatus = STATUS.PENDING;
	}
	
	public static STATUS getTaskStatus()
	{
		return taskStatus;
	}
	
	/**
	 * Messages and violations are shown even when the offer itself is missing; a null response
	 * shows nothing.
	 */
	private void processGetFeaturedOfferCompleted(GetFeaturedOfferResponse response)
	{
		if (response == null)
		{
			Log.e("GetFeaturedOfferResponse cannot be null.");
			return;
		}else
		{
			final OfferFull offerFull = response.getOfferFull();
			DialogManager.getInstance().showMessagesDialog(parentActivity, response.getMessages(), response.getViolations());
			if (offerFull == null)
			{
				Log.e("No featured offer data to display!");
			}else
			{
				// Save the currencies included with a featured offer.
				SelectedCurrencyManager.getInstance().setCurrencies(offerFull.getPublisherCurrencies());
				
				// Show a dialog with Cancel and Get It Now
				// Get It Now opens the offer description, or saves the offer click when there is no conversion message
				CustomAlertDialog.ReadyListener listener = new CustomAlertDialog.ReadyListener() {
					
					@Override
					public void onPositiveButtonClick() {
						// An offer with a full conversion message becomes the selected offer and
						// opens the description screen. Without one, the click is saved through
						// AsyncTaskManager right away.
						if(offerFull.getFullConversionActionMessage() != null)
						{
							OfferManager.getInstance().setSelectedOffer(offerFull);
							new ActivityManager().startOfferDescriptionActivity(parentActivity);
						}else
						{
							AsyncTaskManager.getInstance().saveOfferClick(offerFull);
						}
						// Each button clears the Activity reference once the dialog is answered,
						// so the task stops holding it.
						parentActivity = null;
					}
					
					@Override
					public void onNegativeButtonClick() {
						parentActivity = null;
					}
				};
				new CustomAlertDialog(parentActivity, response.getMessageBoxTitle(), response.getMessageBoxDescription(), "Cancel", "Get It Now", null, listener);
			}
		}
		
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		taskStatus = STATUS.RUNNING;
		long sessionId = 0;
		// The session in SessionManager is used first. The id from setSessionId is a fallback, and
		// this class never sets it itself.
		if (SessionManager.hasSession())
		{
			sessionId = SessionManager.getSessionId();
		}else
		{
			sessionId = getSessionId();
		}		
		
		// With no session id above zero, the request is skipped, and the null result makes
		// onPostExecute skip all parsing and dialogs.
		if (sessionId <= 0)
		{
			Log.d("GetFeatureOffer: No existing session! Halting...");
			return null;
		}
		String url = getBaseUrl() + "/PublicServices/AfppApiRestV1.svc/Offer/Featured/Get";
		String body = PublisherJsonRequestManager.getFeaturedOfferRequest(sessionId);
		Log.d("GetFeaturedOffer request: " + body);
		return super.doInBackground(url, body);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		Log.d("GetFeaturedOffer response: " + result);
		//parse the response json form the result if result is not null
		if(result != null)
		{
			GetFeaturedOfferResponse response = JsonParserFactory.getFeaturedOffer(result);
			processGetFeaturedOfferCompleted(response);
		}
		taskStatus = STATUS.STOPPED;
		super.onPostExecute(result);
	}
}
