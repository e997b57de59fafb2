/*
 * Records named events with parameters, either singly or as start and end pairs.
 */
package com.quavano.muneris.interfaces;

import java.util.Map;

/**
 * A plugin that records events.
 */
public interface AnalyticsPlugin {

	void logEvent(String event, Map<String, Object> params);

	void logStartEvent(String event, Map<String, Object> params);

	void logEndEvent(String event, Map<String, Object> params);
}
