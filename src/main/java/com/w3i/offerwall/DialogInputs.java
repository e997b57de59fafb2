package com.w3i.offerwall;

import android.graphics.drawable.Drawable;

/**
 * What the rate-my-app and upgrade-my-app dialogs offer: the currency, its amount (0 reads
 * "free") and an optional icon.
 */
public class DialogInputs
{
	private String currencyName;
	private int currencyAmount;
	private Drawable icon;

	public String getCurrencyName()
	{
		return currencyName;
	}

	public void setCurrencyName(String currencyName)
	{
		this.currencyName = currencyName;
	}

	public int getCurrencyAmount()
	{
		return currencyAmount;
	}

	public void setCurrencyAmount(int currencyAmount)
	{
		this.currencyAmount = currencyAmount;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public void setIcon(Drawable icon)
	{
		this.icon = icon;
	}
}
