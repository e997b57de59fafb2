/*
 * Issues the offer wall's server calls between createSession and endSession. Results return
 * through the listener each call takes: W3iListener for balance and redemption,
 * OnTaskCompletedListener for history and ProcessCompleteListener for qualified offers, which page
 * through OfferDownloadParams.
 */
package com.w3i.offerwal.interfaces;

import android.app.Activity;
import android.content.Context;

import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.manager.OfferDownloadParams;
import com.w3i.offerwall.task.ProcessCompleteListener;

/**
 * The requests the offer wall makes to the server, each run within a session.
 */
public interface IAsyncTaskManager
{
	public void createSession();

	public void endSession(boolean delay);

	public void getDeviceBalance(Context context, W3iListener listener);

	public void getFeaturedOffer(Activity activity);

	public void getHistory(Context context, OnTaskCompletedListener listener);

	public void getQualifiedOffers(Context context, OfferDownloadParams params, ProcessCompleteListener listener);

	public void redeemCurrency(Context context, W3iListener listener);

	public void saveOfferClick(OfferBasic offer);
}
