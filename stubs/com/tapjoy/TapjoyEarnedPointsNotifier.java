package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of points the user earned in the app.
 */
public interface TapjoyEarnedPointsNotifier {

	void earnedTapPoints(int amount);
}
