package com.quavano.muneris.interfaces;

import java.util.Map;

/**
 * Hears of a takeover's load, display and end.
 */
public interface TakeoverDelegate {

	/**
	 * @return false to keep the loaded takeover from being shown
	 */
	boolean takeoverLoadCompleted(Map<String, Object> info);

	void takeoverFinished(Map<String, Object> info);

	void takeoverLoadFailed();
}
