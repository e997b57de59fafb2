/*
 * Shows rewarded video ads from the AdColony SDK as takeovers and turns the rewards earned into
 * credit messages. initialize maps configured zone names to zone ids, then on the UI thread
 * configures the SDK with the app id followed by every zone id and registers a reward listener.
 * That listener adds successful rewards to pointTotal, which requestMessages later drains into a
 * single credit message. loadTakeover looks up the zone id, lets the delegate approve the show,
 * and reports the end of the video back to the same delegate.
 */
package com.quavano.muneris.plugins;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.Message;
import com.quavano.muneris.interfaces.MessagePlugin;
import com.quavano.muneris.interfaces.MessageRequest;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.interfaces.TakeoverPlugin;
import com.quavano.muneris.interfaces.VariableProvider;
import com.quavano.muneris.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adcolony implements Plugin,  TakeoverPlugin, MessagePlugin {
	/**
	 * Zone name to zone id, filled by initialize; reconfigure adds to it without clearing, so
	 * names from an earlier config stay valid.
	 */
	Map<String, String> zoneMap;
	/**
	 * Reward points earned since the last requestMessages; reset to zero once they are delivered.
	 */
	int pointTotal;
	/**
	 * Counter for message ids: the first credit message is ADCOLONY_MSG_0, the next
	 * ADCOLONY_MSG_1.
	 */
	int msgId;

	public Adcolony() {
		zoneMap = new HashMap<String, String>();
		pointTotal = 0;
		msgId = 0;
	}

	@Override
	public void initialize(VariableProvider config) {
		JSONObject zones = (JSONObject) config.get("zones");
		final List<String> zoneList = new ArrayList<String>();
		// The app id goes first in the array passed to configure, ahead of the zone ids.
		zoneList.add(config.get("appId").toString());
		if (zones != null) {
			for (Map.Entry<String, Object> entry : zones.getMap().entrySet()) {
				zoneMap.put(entry.getKey(), entry.getValue().toString());
				zoneList.add(entry.getValue().toString());
			}
		}

		Manager.getContext().runOnUiThread(new Runnable() {
			public void run() {
				AdColony.configure(Manager.getContext(), Manager.getApplicationVersion(),
						zoneList.toArray(new String[zoneList.size()]));
				AdColony.addV4VCListener(new AdColonyV4VCListener() {
					public void onV4VCResult(boolean success, String currencyName, int amount) {
						Manager.log("Got AdColony point update: " + (success ? "success" : "fail")
								+ ", amount: " + amount);
						if (success) {
							// Rewards of 5 and then 10 before the next requestMessages leave 15
							// here, delivered as one message.
							pointTotal += amount;
						}
					}
				});
			}
		});
	}

	@Override
	public void loadTakeover(final String zoneName, final TakeoverDelegate delegate) {
		final String zoneId = zoneMap.get(zoneName);
		if (zoneId == null) {
			Manager.logError("Invalid AdColony zone name: " + zoneName);
			delegate.takeoverLoadFailed();
			return;
		}
		final Map<String, Object> info = new HashMap<String, Object>();
		info.put("plugin", this);
		// A false return means the delegate declined the takeover, so no video is shown.
		if (!delegate.takeoverLoadCompleted(info)) {
			return;
		}

		Manager.getContext().runOnUiThread(new Runnable() {
			public void run() {
				new AdColonyVideoAd(zoneId).showV4VC(new AdColonyVideoListener() {
					public void onAdColonyVideoFinished() {
						delegate.takeoverFinished(info);
					}
				}, false);
			}
		});
	}

	@Override
	public void markUnread(Message[] messages) {
	}

	@Override
	public void reconfigure(VariableProvider config) {
		initialize(config);
	}

	@Override
	public void requestMessages(MessageRequest req) {
		// Nothing is appended while no points are waiting, so empty credit messages are never
		// sent.
		if (pointTotal > 0) {
			req.append(new com.quavano.muneris.Message("ADCOLONY_MSG_" + msgId++, MessagePlugin.MessageTypes.MUNERIS_MESSAGE_CREDIT,
					new JSONObject(), "AdColony", pointTotal));
			pointTotal = 0;
		}
	}

}
