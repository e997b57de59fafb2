package com.quavano.muneris.interfaces;

import com.quavano.muneris.json.JSONObject;

/**
 * Read access to a set of envars, and their replacement.
 */
public interface VariableProvider {

	/**
	 * @return the value stored under key, or null when there is none
	 */
	Object get(String key);

	void update(JSONObject envars);
}
