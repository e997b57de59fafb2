package com.quavano.muneris.interfaces;

/**
 * Hears whether a banner load succeeded.
 */
public interface BannerAdsDelegate {

	void receivedAds();

	void failedAds();
}
