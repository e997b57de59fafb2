package com.quavano.muneris.interfaces;

import com.quavano.muneris.json.JSONObject;

import org.apache.http.HttpResponse;

/**
 * Receives the reply to a server request.
 */
public interface RequestDelegate {

	void requestComplete(HttpResponse response, JSONObject params, JSONObject header);

	/**
	 * @param response null when the request could not be built or sent
	 */
	void requestError(HttpResponse response);
}
