package com.flurry.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Flurry SDK's AppCircle cross-promotion. openCatalog starts the catalog activity
 * named by FlurryAgent.setCatalogIntentName, with the hook as the extra "hook"; when AppCircle is
 * not enabled or no activity answers, the callback hears onMarketAppLaunchError.
 */
public class AppCircle {

	private AppCircleCallback callback;

	AppCircle() {
	}

	public void setAppCircleCallback(AppCircleCallback callback) {
		this.callback = callback;
	}

	public void openCatalog(Context context, String hook) {
		try {
			if (!FlurryAgent.appCircleEnabled) {
				throw new ActivityNotFoundException("AppCircle is not enabled");
			}
			Intent intent = new Intent(FlurryAgent.catalogIntentName);
			intent.putExtra("hook", hook);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onMarketAppLaunchError(new CallbackEvent(e.getMessage()));
			}
		}
	}
}
