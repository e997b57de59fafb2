package com.flurry.android;

/**
 * Stand-in for the Flurry SDK's AppCircle listener.
 */
public interface AppCircleCallback {

	void onAdsUpdated(CallbackEvent event);

	void onMarketAppLaunchError(CallbackEvent event);
}
