package com.w3i.advertiser;

/**
 * Hears the outcome of each report sent through W3iConnect.
 */
public interface W3iAdvertiser {

	/**
	 * Called on the UI thread when a report finishes.
	 *
	 * @param success true only if the server answered SUCCESS.
	 */
	void onActionComplete(boolean success);
}
