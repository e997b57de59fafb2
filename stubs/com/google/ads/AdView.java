package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * Stand-in for the legacy AdMob SDK's banner view: a plain View. A load answers later on the UI
 * thread: received when the view has an ad unit id, failed (INVALID_REQUEST) when it has none.
 */
public class AdView extends View implements Ad {

	private final String adUnitId;
	private AdListener listener;
	private boolean destroyed;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		setMinimumWidth(size.width);
		setMinimumHeight(size.height);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (destroyed || listener == null) {
					return;
				}
				if (TextUtils.isEmpty(adUnitId)) {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				} else {
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
