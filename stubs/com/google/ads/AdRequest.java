package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's ad request, with the error an AdView reports when a load
 * fails.
 */
public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST
	}
}
