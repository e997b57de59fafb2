package com.w3i.offerwall.enums;

/**
 * The orders the offer wall can list offers in; the value is sent to the server as SortColumn.
 */
public enum SortOrder
{
	FEATURED(0, "Featured"),
	HIGHEST_REWARD(1, "Highest Reward"),
	NAME(2, "Name");

	private final int sortOrderValue;
	private final String displayName;

	private SortOrder(int sortOrderValue, String displayName)
	{
		this.sortOrderValue = sortOrderValue;
		this.displayName = displayName;
	}

	public int getSortOrderValue()
	{
		return sortOrderValue;
	}

	/** The label the sorting bar shows for this order. */
	public String getDisplayName()
	{
		return displayName;
	}
}
