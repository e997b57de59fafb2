package com.w3i.offerwall.manager;

/**
 * The page of the device's history to ask for: from index start (counted from 0) up to, but not
 * including, stop, sorted by the given column and order.
 */
public class HistoryDownloadParams {
	private int start;
	private int stop;
	private int sortColumn;
	private int sortOrder;

	public HistoryDownloadParams(int start, int stop, int sortColumn, int sortOrder) {
		this.start = start;
		this.stop = stop;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		return stop;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
