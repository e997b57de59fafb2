package com.w3i.offerwall;

/**
 * The version of this SDK, sent to the server when a session is created.
 */
public class Version
{
	private static final String SDK_VERSION = "1.0";

	public static String getSdkVersion()
	{
		return SDK_VERSION;
	}
}
