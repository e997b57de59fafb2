package com.quavano.muneris.json;

/**
 * Thrown when JSON text cannot be parsed or a requested value is missing.
 */
public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
