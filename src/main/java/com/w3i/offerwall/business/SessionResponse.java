package com.w3i.offerwall.business;

/**
 * Answer to Session/Get; its session is null when none was created.
 */
public class SessionResponse extends BaseResponse
{
	private Session session;

	public Session getSession()
	{
		return session;
	}

	public long getSessionId()
	{
		return session.getSessionId();
	}
}
