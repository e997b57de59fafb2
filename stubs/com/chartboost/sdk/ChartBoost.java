package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * Stand-in for the Chartboost SDK, whose ad service cannot be had here. A load answers later on
 * the UI thread: before install() with an app id and signature it fails and runs the failure
 * handler; otherwise the ad is a plain View that the delegate may let show in a dialog, and
 * dismissing the dialog tells the delegate.
 */
public class ChartBoost {

	private static ChartBoost shared;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ChartBoostDelegateBase delegate = new ChartBoostDelegateBase();
	private Context context;
	private Activity activity;
	private String appId;
	private String appSignature;
	private boolean installed;
	private Runnable interstitialFailed;
	private Runnable moreAppsFailed;

	public static ChartBoost getSharedChartBoost() {
		if (shared == null) {
			shared = new ChartBoost();
		}
		return shared;
	}

	public void setDelegate(ChartBoostDelegateBase delegate) {
		this.delegate = delegate;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public void install() {
		installed = context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
	}

	public void onInterstitialFailed(Runnable handler) {
		interstitialFailed = handler;
	}

	public void onMoreappsFailed(Runnable handler) {
		moreAppsFailed = handler;
	}

	public void loadInterstitial() {
		load(false);
	}

	public void loadMoreApps() {
		load(true);
	}

	private void load(final boolean moreApps) {
		handler.post(new Runnable() {
			public void run() {
				if (!moreApps && !delegate.shouldRequestInterstitial()) {
					return;
				}
				if (!installed) {
					Runnable failed = moreApps ? moreAppsFailed : interstitialFailed;
					if (failed != null) {
						failed.run();
					}
					return;
				}
				Context host = activity != null ? activity : context;
				final View view = new View(host);
				if (moreApps ? delegate.shouldDisplayMoreApps(view) : delegate.shouldDisplayInterstitial(view)) {
					Dialog dialog = new Dialog(host);
					dialog.setTitle(moreApps ? "More Apps" : "Interstitial");
					dialog.setContentView(view);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface d) {
							if (moreApps) {
								delegate.didDismissMoreApps(view);
							} else {
								delegate.didDismissInterstitial(view);
							}
						}
					});
					dialog.show();
				}
			}
		});
	}
}
