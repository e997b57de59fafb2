package com.w3i.offerwall;

import com.w3i.offerwall.business.Balance;

import java.util.List;

/**
 * Receives the balances redeemed by W3iPublisher.redeemCurrency.
 */
public interface W3iCurrencyListener extends W3iListener
{
	public void onRedeem(List<Balance> balances);
}
