package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * Stand-in for the MoPub SDK's banner view: a plain View. A load answers later on the UI thread:
 * loaded with a 320x50 ad when the view has an ad unit id, failed when it has none.
 */
public class MoPubView extends View {

	public interface OnAdLoadedListener {
		void OnAdLoaded(MoPubView view);
	}

	public interface OnAdFailedListener {
		void OnAdFailed(MoPubView view);
	}

	private String adUnitId;
	private OnAdLoadedListener loadedListener;
	private OnAdFailedListener failedListener;
	private int adWidth;
	private int adHeight;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		failedListener = listener;
	}

	/** Width of the loaded ad in dp, 0 before a load. */
	public int getAdWidth() {
		return adWidth;
	}

	/** Height of the loaded ad in dp, 0 before a load. */
	public int getAdHeight() {
		return adHeight;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(adUnitId)) {
					if (failedListener != null) {
						failedListener.OnAdFailed(MoPubView.this);
					}
				} else {
					adWidth = 320;
					adHeight = 50;
					if (loadedListener != null) {
						loadedListener.OnAdLoaded(MoPubView.this);
					}
				}
			}
		});
	}
}
