package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for the Amazon Appstore SDK's answer to a purchase updates request (the user's
 * receipts), which cannot be had here.
 */
public class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;

	PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts) {
		this.status = status;
		this.receipts = receipts;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}
}
