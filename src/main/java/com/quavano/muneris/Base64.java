package com.quavano.muneris;

/**
 * Base64 encoding for the request's Authorization header.
 */
public class Base64 {

	/**
	 * @return the standard Base64 encoding of data, on one line
	 */
	public static String encodeBytes(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
