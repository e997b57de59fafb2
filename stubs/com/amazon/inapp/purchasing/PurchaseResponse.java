package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon Appstore SDK's answer to a purchase request, which cannot be had here.
 */
public class PurchaseResponse {
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final PurchaseRequestStatus status;

	PurchaseResponse(PurchaseRequestStatus status) {
		this.status = status;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}
}
