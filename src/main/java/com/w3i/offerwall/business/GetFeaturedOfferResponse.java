package com.w3i.offerwall.business;

/**
 * Answer to Offer/Featured/Get: the offer and the title and text of its dialog.
 */
public class GetFeaturedOfferResponse extends BaseResponse
{
	private OfferFull offerFull;
	private String messageBoxTitle;
	private String messageBoxDescription;

	public OfferFull getOfferFull()
	{
		return offerFull;
	}

	public String getMessageBoxTitle()
	{
		return messageBoxTitle;
	}

	public String getMessageBoxDescription()
	{
		return messageBoxDescription;
	}
}
