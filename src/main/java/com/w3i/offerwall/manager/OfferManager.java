package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.enums.SortOrder;

/**
 * The offers the offer wall lists, and the offer the user picked.
 */
public class OfferManager extends ItemManager<OfferBasic> {
	private volatile OfferBasic selectedOffer = null;

	private OfferManager() {
	}

	/**
	 * The instance lives in ManagementService; synchronized because download tasks reach it from
	 * their background threads.
	 */
	public static synchronized OfferManager getInstance() {
		OfferManager offerManager = ManagementService.getInstance().getOfferManager();
		if (offerManager == null) {
			offerManager = new OfferManager();
			ManagementService.getInstance().setOfferManager(offerManager);
		}
		return offerManager;
	}

	/**
	 * The next page after the offers held, in the given order.
	 */
	public OfferDownloadParams getDownloadParams(SortOrder sortOrder) {
		int start = size();
		return new OfferDownloadParams(start, start + PAGE_SIZE, sortOrder);
	}

	public OfferBasic getSelectedOffer() {
		return selectedOffer;
	}

	public void setSelectedOffer(OfferBasic selectedOffer) {
		this.selectedOffer = selectedOffer;
	}
}
