package com.w3i.offerwall.business;

/**
 * A message from the server, shown to the user as a dialog.
 */
public class Message
{
	private String displayName;
	private String displayText;

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDisplayText()
	{
		return displayText;
	}
}
