package com.chartboost.sdk;

import android.view.View;

/**
 * Stand-in for the Chartboost SDK's delegate. ChartBoost calls it on the UI thread; by default
 * every ad is requested and displayed.
 */
public class ChartBoostDelegateBase {

	public boolean shouldRequestInterstitial() {
		return true;
	}

	public boolean shouldDisplayInterstitial(View view) {
		return true;
	}

	public boolean shouldDisplayMoreApps(View view) {
		return true;
	}

	public void didDismissInterstitial(View view) {
	}

	public void didCloseInterstitial(View view) {
	}

	public void didDismissMoreApps(View view) {
	}

	public void didCloseMoreApps(View view) {
	}
}
