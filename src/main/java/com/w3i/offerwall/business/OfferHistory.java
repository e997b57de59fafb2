package com.w3i.offerwall.business;

/**
 * An offer the device clicked, and when it was clicked.
 */
public class OfferHistory
{
	private String displayName;
	private String clickDateTime;

	public String getDisplayName()
	{
		return displayName;
	}

	public String getClickDateTime()
	{
		return clickDateTime;
	}
}
