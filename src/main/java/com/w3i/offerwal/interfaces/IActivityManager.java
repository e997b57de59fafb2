/*
 * Starts the offer wall's screens, including a video offer given its video and action URLs, and
 * opens an item's market page.
 */
package com.w3i.offerwal.interfaces;

import android.content.Context;

/**
 * Opens the offer wall's screens and outside pages.
 */
public interface IActivityManager
{
	public void startOfferwallActivity(Context context);

	public void startOfferDescriptionActivity(Context context);

	public void startHistoryActivity(Context context);

	public void startComplexVideoOfferActivity(Context context, String videoURL, String actionURL);

	public void moveToMarket(Context context, String itemId);
}
