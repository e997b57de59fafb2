package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of a featured app load. Called on the UI thread.
 */
public interface TapjoyFeaturedAppNotifier {

	void getFeaturedAppResponse(TapjoyFeaturedAppObject object);

	void getFeaturedAppResponseFailed(String error);
}
