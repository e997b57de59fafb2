/*
 * Sends analytics events to the Flurry agent and reports Flurry takeovers as failed. initialize
 * registers an app-circle callback, sets the version and logging flags and starts a session with
 * the configured apiKey. logStartEvent opens a timed event that logEndEvent closes by name.
 * loadTakeover reports failure at once and keeps the delegate, which the callback also notifies,
 * and then clears, when a market app fails to launch.
 */
package com.quavano.muneris.plugins;

import com.flurry.android.AppCircleCallback;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.AnalyticsPlugin;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.interfaces.TakeoverPlugin;
import com.quavano.muneris.interfaces.VariableProvider;

import java.util.Map;

public class Flurry implements Plugin, AnalyticsPlugin, TakeoverPlugin {
	TakeoverDelegate delegate;

	@Override
	public void initialize(VariableProvider config) {
		FlurryAgent.getAppCircle().setAppCircleCallback(new FlurryCallback());
		FlurryAgent.setVersionName(Manager.getApplicationVersion());
		FlurryAgent.setReportLocation(false);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.onStartSession(Manager.getContext(), config.get("apiKey").toString());
	}

	@Override
	public void loadTakeover(String takeoverName, TakeoverDelegate delegate) {
		// While a delegate is stored, later requests are ignored and get no callback.
		if (this.delegate == null) {
			delegate.takeoverLoadFailed();
			this.delegate = delegate;
		}
	}

	@Override
	public void logEndEvent(String eventName, Map<String, Object> params) {
		// The parameters are not used; only the event name closes the timed event.
		FlurryAgent.endTimedEvent(eventName);
	}

	@Override
	public void logEvent(String eventName, Map<String, Object> params) {
		FlurryAgent.logEvent(eventName, params, false);
	}

	@Override
	public void logStartEvent(String eventName, Map<String, Object> params) {
		// The last argument marks the event as timed, so it stays open until logEndEvent is called
		// with the same name.
		FlurryAgent.logEvent(eventName, params, true);
	}

	@Override
	public void reconfigure(VariableProvider config) {
		initialize(config);
	}

	class FlurryCallback implements AppCircleCallback {
		@Override
		public void onAdsUpdated(CallbackEvent arg0) {
		}

		@Override
		public void onMarketAppLaunchError(CallbackEvent event) {
			Manager.logError(event.getMessage());
			// Clearing the delegate lets the next loadTakeover be handled again.
			if (delegate != null) {
				delegate.takeoverLoadFailed();
				delegate = null;
			}
		}
	}
}
