package com.w3i.offerwall.business;

import java.util.List;

/**
 * Answer to Device/Balance/Available/Get: the balances and the time they were read at, which the
 * redemption sends back.
 */
public class GetDeviceBalance extends BaseResponse
{
	private String balanceDateTime;
	private List<Balance> balances;

	public String getBalanceDateTime()
	{
		return balanceDateTime;
	}

	public List<Balance> getBalances()
	{
		return balances;
	}
}
