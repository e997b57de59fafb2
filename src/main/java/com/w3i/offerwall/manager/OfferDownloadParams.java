package com.w3i.offerwall.manager;

import com.w3i.offerwall.enums.SortOrder;

/**
 * The page of offers to ask for: from index start (counted from 0) up to, but not including, stop,
 * in the given order.
 */
public class OfferDownloadParams {
	private int start;
	private int stop;
	private SortOrder sortDirection;

	public OfferDownloadParams(int start, int stop, SortOrder sortDirection) {
		this.start = start;
		this.stop = stop;
		this.sortDirection = sortDirection;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		return stop;
	}

	public SortOrder getSortDirection() {
		return sortDirection;
	}
}
