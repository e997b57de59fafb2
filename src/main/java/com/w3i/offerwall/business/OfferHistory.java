package com.w3i.offerwall.business;

/**
 * An offer the device clicked: its name, the currency chosen and when it was clicked.
 */
public class OfferHistory
{
	private String displayName;
	private String currencyName;
	private String clickDateTime;

	public String getDisplayName()
	{
		return displayName;
	}

	public String getCurrencyName()
	{
		return currencyName;
	}

	public String getClickDateTime()
	{
		return clickDateTime;
	}
}
