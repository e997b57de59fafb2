/*
 * Holds the receipt id that JsonParserFactory reads from the JSON name ReceiptId.
 */
package com.w3i.offerwall.business;

/**
 * Answer to Device/Balance/Redeem/Put.
 */
public class RedeemDeviceBalanceResponse extends BaseResponse
{
	private String receiptId;

	public String getReceiptId()
	{
		return receiptId;
	}
}
