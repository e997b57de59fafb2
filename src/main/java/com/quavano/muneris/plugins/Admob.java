package com.quavano.muneris.plugins;

import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.BannerAdsDelegate;
import com.quavano.muneris.interfaces.BannerAdsPlugin;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.VariableProvider;

public class Admob implements Plugin, BannerAdsPlugin {
	/**
	 * Container and ad are static, so every instance shares one banner per process.
	 */
	static RelativeLayout adView;
	static AdView googleAd;

	private String appId;

	/**
	 * Wrapped delegate of the request in progress; while set, further loadAds calls fail at once.
	 */
	private BannerAdsDelegate pending;

	/**
	 * Drops the shared banner on the UI thread: destroys the ad, detaches its container from the
	 * layout and clears both statics so a later display builds them again.
	 */
	public static void closeAdMob(android.app.Activity activity) {
		class RunMe implements Runnable {
			public void run() {
				if (adView != null) {
					googleAd.destroy();
					ViewManager parent = (ViewManager) adView.getParent();
					if (parent != null) {
						parent.removeView(adView);
					}
					googleAd = null;
					adView = null;
				}
			}
		}
		activity.runOnUiThread(new RunMe());
	}

	/**
	 * Builds the banner on the UI thread, but only when no container exists yet; the container
	 * joins the activity's content only after an ad arrives, filling the whole screen with the
	 * banner 75 pixels tall at the top, or at the bottom when that orientation is chosen.
	 */
	public static boolean displayAdMob(final String appId, final BannerAdsOrientation orientation,
			final BannerAdsDelegate delegate, final android.app.Activity activity) {
		class RunMe implements Runnable {
			public void run() {
				if (adView == null) {
					adView = new RelativeLayout(activity);
					adView.setClickable(false);
					googleAd = new AdView(activity, AdSize.BANNER, appId);
					RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 75);
					if (orientation == BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_BOTTOM) {
						viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
					adView.addView(googleAd, viewParams);
					googleAd.loadAd(new AdRequest());
					googleAd.setAdListener(new AdListener() {

						@Override
						public void onDismissScreen(Ad arg0) {
						}

						@Override
						public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
							// A failed load only drops the references, so the next displayAdMob
							// call creates a new banner.
							if (adView != null) {
								googleAd.destroy();
								googleAd = null;
								adView = null;
							}
							delegate.failedAds();
						}

						@Override
						public void onLeaveApplication(Ad arg0) {
						}

						@Override
						public void onPresentScreen(Ad arg0) {
						}

						@Override
						public void onReceiveAd(Ad arg0) {
							if (adView != null) {
								// The container is removed from any earlier parent before it is
								// added again, since a view can have only one parent.
								ViewManager parent = (ViewManager) adView.getParent();
								if (parent != null) {
									parent.removeView(adView);
								}
								ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT);
								activity.addContentView(adView, params);
								delegate.receivedAds();
							}

						}
					});
				}
			}
		}
		activity.runOnUiThread(new RunMe());
		// Returns true once the work has been queued; the result of the ad load comes later
		// through the delegate.
		return true;
	}

	@Override
	public void closeAds() {
		final android.app.Activity activity = Manager.getContext();
		closeAdMob(activity);
		this.pending = null;
	}

	@Override
	public void initialize(VariableProvider config) {
		appId = config.get("appId").toString();
	}

	@Override
	public void loadAds(final BannerAdOptions options, final BannerAdsDelegate callerDelegate) {
		// Once a delegate is pending, later requests fail immediately until closeAds or a failed
		// load.
		if (this.pending != null) {
			callerDelegate.failedAds();
		} else {
			// The wrapper clears pending on failure, so a failed load frees the plugin for the
			// next request, while a success keeps it busy until closeAds.
			BannerAdsDelegate delegate = new BannerAdsDelegate() {
				public void receivedAds() {
					callerDelegate.receivedAds();
				}

				public void failedAds() {
					pending = null;
					callerDelegate.failedAds();
				}
			};
			android.app.Activity activity = Manager.getContext();
			if (!displayAdMob(appId, options.orientation, delegate, activity)) {
				delegate.failedAds();
			} else {
				this.pending = delegate;
			}
		}
	}

	@Override
	public void reconfigure(VariableProvider config) {
	}
}
