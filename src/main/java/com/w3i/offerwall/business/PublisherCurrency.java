package com.w3i.offerwall.business;

/**
 * A currency of the publisher's application that an offer pays in.
 */
public class PublisherCurrency
{
	private String id;
	private String displayName;

	public String getId()
	{
		return id;
	}

	public String getDisplayName()
	{
		return displayName;
	}
}
