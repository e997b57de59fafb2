package com.quavano.muneris.interfaces;

/**
 * A plugin that shows full screen takeovers for a zone.
 */
public interface TakeoverPlugin {

	void loadTakeover(String zoneName, TakeoverDelegate delegate);
}
