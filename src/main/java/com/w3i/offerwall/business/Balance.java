package com.w3i.offerwall.business;

/**
 * The amount of one currency available to the device, as a decimal string.
 */
public class Balance
{
	private String amount;

	public String getAmount()
	{
		return amount;
	}
}
