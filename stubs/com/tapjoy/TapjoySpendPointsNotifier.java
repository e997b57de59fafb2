package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of a spend. pointTotal is the balance left after the spend.
 * Called on the UI thread.
 */
public interface TapjoySpendPointsNotifier {

	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
