package com.tapjoy;

import android.view.View;

/**
 * Stand-in for the Tapjoy SDK's notifier of a banner load. Called on the UI thread.
 */
public interface TapjoyDisplayAdNotifier {

	void getDisplayAdResponse(View view);

	void getDisplayAdResponseFailed(String error);
}
