package com.quavano.muneris.android.billing;

/**
 * Constants shared with the Android Market billing service.
 */
public class Constants {
	/**
	 * Response codes sent by the Market. The Market sends them as ints, so the
	 * order of the constants is the order of its codes: compare with {@link #ordinal()}.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}
}
