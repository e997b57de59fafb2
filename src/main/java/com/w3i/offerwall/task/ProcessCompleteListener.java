package com.w3i.offerwall.task;

/**
 * Told whether a download of offers brought any.
 */
public interface ProcessCompleteListener
{
	public void onSuccess();

	public void onFailure();
}
