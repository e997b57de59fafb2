package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.OfferHistory;

/**
 * The device's offer history downloaded so far.
 */
public class HistoryManager extends ItemManager<OfferHistory> {
	/** History is listed by click time, newest first. */
	private static final int SORT_COLUMN_CLICK_TIME = 0;
	private static final int SORT_DESCENDING = 1;

	private HistoryManager() {
	}

	public static synchronized HistoryManager getInstance() {
		HistoryManager historyManager = ManagementService.getInstance().getHistoryManager();
		if (historyManager == null) {
			historyManager = new HistoryManager();
			ManagementService.getInstance().setHistoryManager(historyManager);
		}
		return historyManager;
	}

	/**
	 * The next page after the entries held.
	 */
	public HistoryDownloadParams getDownloadParams() {
		int start = size();
		return new HistoryDownloadParams(start, start + PAGE_SIZE, SORT_COLUMN_CLICK_TIME, SORT_DESCENDING);
	}
}
