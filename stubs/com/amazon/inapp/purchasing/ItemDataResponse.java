package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon Appstore SDK's answer to an item data request, which cannot be had
 * here. The stand-in store is never asked for item data, so it never gives one.
 */
public class ItemDataResponse {
	public enum ItemDataRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final ItemDataRequestStatus status;

	ItemDataResponse(ItemDataRequestStatus status) {
		this.status = status;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}
}
