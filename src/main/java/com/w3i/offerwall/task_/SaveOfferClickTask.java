/*
 * Sends an offer click to the server and, once the reply arrives, either opens the offer's
 * redirect URL or starts its video. The constructor that takes an offer stores it and sets the
 * shared static status to PENDING. doInBackground makes that offer OfferManager's selected offer
 * before building the click request, which receives only the session id. onPostExecute parses the
 * reply and routes it through processSaveClickOfferResponse, then drops the offer and sets the
 * status to STOPPED.
 */
package com.w3i.offerwall.task_;

import com.w3i.offerwal.interfaces.IActivityManager;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.SaveOfferClickResponse;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.util.Log;

/**
 * Records a click on an offer. When the response has no video URL, it opens the returned redirect
 * URL; otherwise it plays the video, which requests the redirect URL when it ends.
 */
public class SaveOfferClickTask extends BaseAsyncTask{
	private static STATUS taskStatus = STATUS.STOPPED;

	private OfferBasic offerBasic = null;

	/**
	 * Leaves the offer null and the status unchanged, so doInBackground sends no request for this
	 * instance.
	 */
	public SaveOfferClickTask(IActivityManager activityManager) {

	}
	
	public SaveOfferClickTask(OfferBasic offerBasic) {
		this.offerBasic = offerBasic;
		taskStatus = STATUS.PENDING;
	}
	
	public static STATUS getTaskStatus(){
		return taskStatus;
	}

	private void processSaveClickOfferResponse(SaveOfferClickResponse response){
		if (response != null){
			// Display messages and violations to the user.
			if (!response.getMessages().isEmpty() || !response.getViolations().isEmpty()){
				DialogManager.getInstance().showMessagesDialog(null, response.getMessages(), response.getViolations());
			}

			// A video URL of zero or one character counts as absent, so "" or a single-character
			// value falls through to the redirect.
			if (response.getVideoUrl() == null || response.getVideoUrl().length() <= 1){
				// Navigate to the offer url.
				String redirectUrl = response.getRedirectURL();
				if (redirectUrl != null){
					// Uses the context held by PublisherSharedDataManager, since this task keeps
					// no context of its own.
					ActivityManager activityManager = new ActivityManager();
					activityManager.moveToMarket(PublisherSharedDataManager.getContext(), redirectUrl);
				}else{
					Log.e("SaveOfferClick response: redirectURL is null");
				}
			}else{
				// A video offer plays its video first; the redirect URL is requested when it ends.
				new ActivityManager().startComplexVideoOfferActivity(PublisherSharedDataManager.getContext(), response.getVideoUrl(), response.getRedirectURL());
			}
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		taskStatus = STATUS.RUNNING;

		long sessionId = 0;
		if (SessionManager.hasSession()) {
			sessionId = SessionManager.getSessionId();
		} else {
			sessionId = super.getSessionId();
		}

		String ret = null;
		if (sessionId <= 0){
			Log.d("SaveOfferClickTask: No existing session! Halting...");
		} else if (offerBasic == null){
			Log.d("SaveOfferClickTask: No offer.");
		} else {
			// Set before the request string is built, because the builder is given no offer of its
			// own.
			OfferManager.getInstance().setSelectedOffer(offerBasic);

			String requestJsonString = PublisherJsonRequestManager.getSaveOfferClickRequest(sessionId);
			ret = super.doInBackground(getBaseUrl() + "/PublicServices/AfppApiRestV1.svc/Device/Offer/Click/Put", requestJsonString);
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result skips parsing and navigation; the cleanup below still runs.
		if (result != null){
			SaveOfferClickResponse response = JsonParserFactory.getSaveOfferClick(result);

			processSaveClickOfferResponse(response);
		}

		// Released so the finished task no longer holds the offer.
		offerBasic = null;

		taskStatus = STATUS.STOPPED;
		super.onPostExecute(result);
	}
}
