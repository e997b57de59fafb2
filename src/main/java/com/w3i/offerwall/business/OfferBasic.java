/*
 * Read-only holder of one offer's listing data. It has no setters, so values arrive only by
 * reflection, such as Gson parsing through JsonParserFactory, and OfferwallRow reads them to fill
 * a row.
 */
package com.w3i.offerwall.business;

import java.util.List;

/**
 * An offer as the offer wall lists it.
 */
public class OfferBasic
{
	private long id;
	private String displayName;
	private String shortConversionActionMessage;
	private String fullConversionActionMessage;
	private String smallIconUrl;
	/**
	 * May be null; OfferwallRow checks for null before reading the entry at the chosen currency
	 * index.
	 */
	private List<PublisherCurrency> publisherCurrencies;

	public long getId()
	{
		return id;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getShortConversionActionMessage()
	{
		return shortConversionActionMessage;
	}

	public String getFullConversionActionMessage()
	{
		return fullConversionActionMessage;
	}

	public String getSmallIconUrl()
	{
		return smallIconUrl;
	}

	public List<PublisherCurrency> getPublisherCurrencies()
	{
		return publisherCurrencies;
	}
}
