/*
 * Shows Chartboost interstitials or the more-apps page as takeovers, with only one takeover at a
 * time. loadTakeover stores the caller's delegate and starts the load; the SDK then calls back
 * through ChartBoostDelegate, which asks the stored delegate whether to show and reports dismiss
 * or close. Every way a takeover ends clears the stored delegate: a failed load, a veto, a dismiss
 * or a close.
 */
package com.quavano.muneris.plugins;

import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegateBase;
import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.interfaces.TakeoverPlugin;
import com.quavano.muneris.interfaces.VariableProvider;

import java.util.HashMap;
import java.util.Map;

public class Chartboost implements Plugin, TakeoverPlugin {
	/**
	 * Delegate of the takeover in progress; null means the plugin is free.
	 */
	private TakeoverDelegate delegate;
	private ChartBoost chartBoost;
	private String appId;
	private String appSecret;

	@Override
	public void initialize(VariableProvider config) {
		appId = (String) config.get("appId");
		appSecret = (String) config.get("appSecret");
		// The SDK object is shared, so each initialize, reconfigure included, sets its delegate,
		// context and credentials again.
		chartBoost = ChartBoost.getSharedChartBoost();
		chartBoost.setDelegate(new ChartBoostDelegate());
		chartBoost.setContext(Manager.getContext());
		chartBoost.setAppId(appId);
		chartBoost.setAppSignature(appSecret);
		chartBoost.install();
	}

	@Override
	public void loadTakeover(String zoneName, final TakeoverDelegate delegate) {
		// While a takeover is running, a new request is ignored and its delegate gets no callback.
		if (this.delegate == null) {
			this.delegate = delegate;
			// A failed load ends the takeover, so the next loadTakeover can proceed.
			Runnable failed = new Runnable() {
				public void run() {
					Chartboost.this.delegate = null;
					delegate.takeoverLoadFailed();
				}
			};
			chartBoost.onInterstitialFailed(failed);
			chartBoost.onMoreappsFailed(failed);
			// The zone name moreApps opens the more-apps page; any other name loads an
			// interstitial.
			if ("moreApps".equals(zoneName)) {
				chartBoost.loadMoreApps();
			} else {
				chartBoost.loadInterstitial();
			}
		}
	}

	@Override
	public void reconfigure(VariableProvider config) {
		initialize(config);
	}

	class ChartBoostDelegate extends ChartBoostDelegateBase {
		@Override
		public boolean shouldRequestInterstitial() {
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(View view) {
			// With no stored delegate, the SDK is allowed to show the view anyway.
			if (delegate != null) {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("plugin", Chartboost.this);
				// A veto ends the takeover, as no dismiss or close follows.
				if (!delegate.takeoverLoadCompleted(info)) {
					delegate = null;
					return false;
				}
				return true;
			} else {
				return true;
			}
		}

		@Override
		public boolean shouldDisplayMoreApps(View view) {
			if (delegate != null) {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("plugin", Chartboost.this);
				// A veto ends the takeover, as no dismiss or close follows.
				if (!delegate.takeoverLoadCompleted(info)) {
					delegate = null;
					return false;
				}
				return true;
			} else {
				return true;
			}
		}

		@Override
		public void didDismissInterstitial(View view) {
			if (delegate != null) {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("plugin", Chartboost.this);
				// A dismiss followed by a close reports takeoverFinished once, since the first of
				// them clears the delegate.
				delegate.takeoverFinished(info);
				delegate = null;
			}
		}

		@Override
		public void didDismissMoreApps(View view) {
			if (delegate != null) {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("plugin", Chartboost.this);
				delegate.takeoverFinished(info);
				delegate = null;
			}
		}

		@Override
		public void didCloseInterstitial(View view) {
			if (delegate != null) {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("plugin", Chartboost.this);
				delegate.takeoverFinished(info);
				delegate = null;
			}
		}

		@Override
		public void didCloseMoreApps(View view) {
			if (delegate != null) {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("plugin", Chartboost.this);
				delegate.takeoverFinished(info);
				delegate = null;
			}
		}
	}
}
