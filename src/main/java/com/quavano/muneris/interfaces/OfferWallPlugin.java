package com.quavano.muneris.interfaces;

/**
 * A plugin that presents offers.
 */
public interface OfferWallPlugin {

	int getOfferCount();

	void showOfferWall(TakeoverDelegate delegate);
}
