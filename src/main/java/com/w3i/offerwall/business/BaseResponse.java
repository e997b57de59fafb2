package com.w3i.offerwall.business;

import java.util.ArrayList;
import java.util.List;

/**
 * What every server response carries: messages to show the user and violations of the rules.
 * Both lists are empty, never null, when the response leaves them out.
 */
public class BaseResponse
{
	private List<Message> messages = new ArrayList<Message>();
	private List<Violation> violations = new ArrayList<Violation>();

	public List<Message> getMessages()
	{
		return messages;
	}

	public List<Violation> getViolations()
	{
		return violations;
	}
}
