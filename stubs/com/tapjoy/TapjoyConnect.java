package com.tapjoy;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Tapjoy SDK's connection to the Tapjoy service, which cannot be had here. It
 * holds the user's point balance itself. Requests answer later on the UI thread and fail while the
 * app id or secret key is missing. A banner is a plain View; the offer wall and the featured app
 * are dialogs.
 */
public class TapjoyConnect {

	private static final String CURRENCY_NAME = "points";
	private static TapjoyConnect instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private String appId;
	private String secretKey;
	private int balance;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		instance.context = context;
		instance.appId = appId;
		instance.secretKey = secretKey;
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	private boolean connected() {
		return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secretKey);
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	/** Stand-in only: the service credits points to the user's balance, as completed offers do. */
	public void awardTapPoints(int amount) {
		synchronized (this) {
			balance += amount;
		}
	}

	/** Stand-in only: points earned in the app reach the earned-points notifier as they come. */
	public void earnTapPoints(int amount) {
		if (earnedPointsNotifier != null) {
			earnedPointsNotifier.earnedTapPoints(amount);
		}
	}

	public void getDisplayAd(final TapjoyDisplayAdNotifier notifier) {
		handler.post(new Runnable() {
			public void run() {
				if (connected()) {
					notifier.getDisplayAdResponse(new View(context));
				} else {
					notifier.getDisplayAdResponseFailed("Not connected");
				}
			}
		});
	}

	public void getTapPoints(final TapjoyNotifier notifier) {
		handler.post(new Runnable() {
			public void run() {
				if (connected()) {
					int total;
					synchronized (TapjoyConnect.this) {
						total = balance;
					}
					notifier.getUpdatePoints(CURRENCY_NAME, total);
				} else {
					notifier.getUpdatePointsFailed("Not connected");
				}
			}
		});
	}

	public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
		handler.post(new Runnable() {
			public void run() {
				boolean spent = false;
				int remaining;
				synchronized (TapjoyConnect.this) {
					if (connected() && amount > 0 && amount <= balance) {
						balance -= amount;
						spent = true;
					}
					remaining = balance;
				}
				if (spent) {
					notifier.getSpendPointsResponse(CURRENCY_NAME, remaining);
				} else {
					notifier.getSpendPointsResponseFailed("Cannot spend " + amount + " " + CURRENCY_NAME);
				}
			}
		});
	}

	public void getFeaturedApp(final TapjoyFeaturedAppNotifier notifier) {
		handler.post(new Runnable() {
			public void run() {
				if (connected()) {
					notifier.getFeaturedAppResponse(new TapjoyFeaturedAppObject());
				} else {
					notifier.getFeaturedAppResponseFailed("Not connected");
				}
			}
		});
	}

	public void showOffers() {
		show("Offers");
	}

	public void showFeaturedAppFullScreenAd() {
		show("Featured app");
	}

	/** Reports a completed pay-per-action to the service. */
	public void actionComplete(String actionId) {
		Log.i("TapjoyConnect", "actionComplete: " + actionId);
	}

	private void show(final String title) {
		handler.post(new Runnable() {
			public void run() {
				Dialog dialog = new Dialog(context);
				dialog.setTitle(title);
				dialog.setContentView(new View(context));
				dialog.show();
			}
		});
	}
}
