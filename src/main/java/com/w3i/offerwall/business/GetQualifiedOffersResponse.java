package com.w3i.offerwall.business;

import java.util.List;

/**
 * Answer to Offer/Qualified/Get: one page of offers and the number of offers in all.
 */
public class GetQualifiedOffersResponse extends BaseResponse
{
	private List<OfferBasic> offers;
	private String totalOfferCount;

	public List<OfferBasic> getOffers()
	{
		return offers;
	}

	public String getTotalOfferCount()
	{
		return totalOfferCount;
	}
}
