/*
 * Fetches the qualified offer list for the current session in the background and loads it into the
 * shared offer and currency managers on the UI thread. doInBackground picks a session id, builds
 * the JSON request from the download params and posts it through the base task. onPostExecute
 * parses the reply, passes it to processQualifiedOffersResponse, then tells the listener whether
 * any offers arrived. A static status shared by all instances goes from PENDING at construction to
 * RUNNING in the background step and back to STOPPED after the result is handled.
 */
package com.w3i.offerwall.task_;

import com.w3i.offerwall.business.GetQualifiedOffersResponse;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.ItemManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.OfferDownloadParams;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SelectedCurrencyManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.task.ProcessCompleteListener;
import com.w3i.offerwall.util.Log;

import java.util.List;

public class GetQualifiedOffersTask extends BaseAsyncTask{
	/**
	 * Static, so every instance writes the same value and it reports whichever task changed it
	 * last.
	 */
	private static STATUS taskStatus = STATUS.STOPPED;
	
	private ProcessCompleteListener listener;
	private OfferDownloadParams offerDownloadParams = null;
	
	public GetQualifiedOffersTask(OfferDownloadParams offerDownloadParams, ProcessCompleteListener listener) {
		this.listener = listener;
		this.offerDownloadParams = offerDownloadParams;
		
		taskStatus = STATUS.PENDING;
	}
	
	public static STATUS getTaskStatus(){
		return taskStatus;
	}

	private void processQualifiedOffersResponse(GetQualifiedOffersResponse response){
		Log.d("In GetQualifiedOffersTask.getQualifiedOfferData");

		if (response != null){
			for (OfferBasic offer : response.getOffers()){
				Log.d("OfferWallActivity: Offer:" + offer.getDisplayName());
			}

			// Show warning and error messages.
			DialogManager.getInstance().showMessagesDialog(null, response.getMessages(), response.getViolations());

			// Add all offers.
			ItemManager itemManager = OfferManager.getInstance();
			// The reply carries the total count as text, so a value such as "42" is parsed to 42
			// and recorded apart from the offers added one by one below.
			itemManager.setMaxItemsAvailable(Integer.parseInt(response.getTotalOfferCount()));
			for (OfferBasic offer: response.getOffers()){
				itemManager.add(offer);
			}
			
			if (response.getOffers().size() > 0){
				// Only the first offer's currency list is published; the lists of the other offers
				// are not read.
				List<PublisherCurrency> currencies = response.getOffers().get(0).getPublisherCurrencies();

				// Publish all the currencies.
				SelectedCurrencyManager.getInstance().setCurrencies(currencies);
				for (PublisherCurrency publisherCurrency : currencies){
					Log.d("Currency: " + publisherCurrency.getDisplayName());
				}
			}else{
				// With an empty offer list the currency manager is left as it was.
				Log.e("No publisher currencies found.");
			}
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		taskStatus = STATUS.RUNNING;

		long sessionId = 0;
		// A session held by SessionManager takes precedence; otherwise the base task's own id is
		// used.
		if (SessionManager.hasSession()) {
			sessionId = SessionManager.getSessionId();
		} else {
			sessionId = super.getSessionId();
		}

		String ret = null;
		// Zero or a negative id means no usable session, so no request is sent and null is
		// returned, which onPostExecute reports as a failure.
		if (sessionId <= 0){
			Log.d("GetQualifiedOffersTask: No existing session! Halting...");
		} else{	
			// Create the request string.
			String requestJsonString = PublisherJsonRequestManager.getQualifiedOffersRequest(offerDownloadParams, sessionId);
			Log.d("GetQualifiedOffers request: " + requestJsonString);

			// The base task's result for this endpoint and JSON body becomes the string handed to
			// onPostExecute.
			ret = super.doInBackground(getBaseUrl() + "/PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get", requestJsonString);
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("GetQualifiedOffer Response: " + result);
		
		// Without a listener the reply is neither parsed nor stored, but the status is still reset
		// below.
		if (listener != null){
			if (result == null) {
				listener.onFailure();
				Log.d("GetQualifiedOffersTask: Could not get server response.");
			} else {
				// Convert the json string to a response object.
				GetQualifiedOffersResponse response = JsonParserFactory.getQualifiedOffers(result);

				// Offers are stored in the managers before the listener is called, so onSuccess
				// runs with OfferManager already filled.
				processQualifiedOffersResponse(response);

				if (response != null) {
					// Success needs at least one offer; a parsed reply with an empty list counts
					// as a failure.
					if (response.getOffers() != null && response.getOffers().size() > 0) {
						listener.onSuccess();
					}
					else {
						listener.onFailure();
					}
				} else {
					listener.onFailure();
				}
			}
		}
		
		// Reset only after the listener runs, so during the callback getTaskStatus still reports
		// RUNNING.
		taskStatus = STATUS.STOPPED;
		super.onPostExecute(result);
	}
}
