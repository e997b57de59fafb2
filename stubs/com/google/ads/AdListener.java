package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's listener. AdView calls it on the UI thread.
 */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
