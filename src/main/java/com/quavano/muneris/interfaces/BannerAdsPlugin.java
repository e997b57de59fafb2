/*
 * Loads a banner at the top or bottom of the screen as the options say, reports the outcome to a
 * delegate, and closes it.
 */
package com.quavano.muneris.interfaces;

/**
 * A plugin that shows banner ads.
 */
public interface BannerAdsPlugin {

	enum BannerAdsOrientation {
		MUNERIS_BANNER_ADS_ORIENTATION_TOP,
		MUNERIS_BANNER_ADS_ORIENTATION_BOTTOM,
	}

	public static class BannerAdOptions {
		public BannerAdsOrientation orientation;
	}

	void loadAds(BannerAdOptions options, BannerAdsDelegate delegate);

	void closeAds();
}
