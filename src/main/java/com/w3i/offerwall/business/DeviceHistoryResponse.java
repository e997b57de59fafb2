package com.w3i.offerwall.business;

import java.util.List;

/**
 * Answer to Device/Offer/History/Get: one page of the device's history and its length in all.
 */
public class DeviceHistoryResponse extends BaseResponse
{
	private List<OfferHistory> offerHistories;
	private int totalOfferCount;

	public List<OfferHistory> getOfferHistories()
	{
		return offerHistories;
	}

	public int getTotalOfferCount()
	{
		return totalOfferCount;
	}
}
