package com.w3i.offerwall.business;

/**
 * A session opened by the server.
 */
public class Session
{
	private long sessionId;

	public long getSessionId()
	{
		return sessionId;
	}
}
