/*
 * Shows a MoPub banner over the current activity and removes it again. loadAds passes the
 * configured appId and orientation to displayMoPub, which posts work to the UI thread that builds
 * a full-screen container and a MoPubView and starts the load. The container is attached and the
 * delegate told only when the first ad loads. The static adView holds that container across
 * instances: it is non-null while a banner is loading or shown, and closeMopub or a failed load
 * clears it.
 */
package com.quavano.muneris.plugins;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;
import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.BannerAdsDelegate;
import com.quavano.muneris.interfaces.BannerAdsPlugin;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.VariableProvider;

public class Mopub implements Plugin, BannerAdsPlugin {

    private String appId;
    static RelativeLayout adView;

    public void initialize(VariableProvider config) {
        // The appId config value is later used as the MoPub ad unit id.
        appId = config.get("appId").toString();
    }

    public void reconfigure(VariableProvider config) {
    }

    public void loadAds(BannerAdOptions options, BannerAdsDelegate del) {
        // displayMoPub reports success once its work is posted to the UI thread; load failures
        // reach the delegate later through OnAdFailed.
        if (!displayMoPub(appId, options.orientation,  del, Manager.getContext())) {
        	del.failedAds();
            return;
        }
    }

    
    /**
     * Posts the removal to the activity's UI thread, the same thread that creates and attaches
     * adView, so detaching and nulling it are ordered with that work.
     */
    static public void closeMopub(final Activity act) {
        class RunMe implements Runnable {
            public void run() {
                if (adView != null)
                {
                    ViewManager manager = (ViewManager) adView.getParent();
                    if (manager != null)
                        manager.removeView(adView);
                    
                    adView = null;
                }
            }
        }

        act.runOnUiThread(new RunMe());
    }
    
    static public boolean displayMoPub(final String appId, final BannerAdsOrientation orientation, final BannerAdsDelegate del, final Activity act) 
    {
        class RunMe implements Runnable {
            public void run() {
            	// While a container already exists, a further call starts no new load and makes no
            	// delegate callback.
            	if (adView == null)
                {
	            	adView = new RelativeLayout(act);
	                // The container spans the whole content area, so it is marked not clickable.
	                adView.setClickable(false);
	                MoPubView moPubView = new MoPubView(act);
	
	                moPubView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {
	                    
	                    @Override
	                    public void OnAdLoaded(MoPubView moPubView) {
	                    	// adView is null here if closeMopub ran or the load failed first. In
	                    	// that case the loaded ad is never attached. A refresh of an attached
	                    	// banner only swaps its content.
	                    	if (adView != null && adView.getParent() == null)
	                        {
		                        Log.i("MunerisMopub", "Ad size: " +  moPubView.getAdWidth() +  "x" + moPubView.getAdHeight());
		                        DisplayMetrics dm = new DisplayMetrics();
		                        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		                        Log.i("MunerisMopub", "Density: " +  dm.density +  ", dpi: " + dm.densityDpi);
		                        Log.i("MunerisMopub", "Calculated: " + (int)(moPubView.getAdHeight() * dm.density));
		    
		                        // Ad height is in density-independent units and is scaled to
		                        // pixels; for example, a 50-high ad at density 1.5 gets a 75-pixel
		                        // row across the full width.
		                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(moPubView.getAdHeight() * dm.density));
		                        // Without the bottom rule the banner sits at the top of the
		                        // container, the RelativeLayout default.
		                        if (orientation == BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_BOTTOM)
		                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		                        adView.addView(moPubView, lp);
		                        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		                        act.addContentView(adView, containerParams);
		                        del.receivedAds();                    		
	                    	}
	                    }
	                });
	    	
	                moPubView.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
	                    
	                    @Override
	                    public void OnAdFailed(MoPubView failedView) {
	                        // Detaching and clearing adView allows a later loadAds call to try
	                        // again from scratch.
	                        if (adView != null && adView.getParent() != null)
	                            ((ViewManager) adView.getParent()).removeView(adView);
	                        adView = null;
	                        del.failedAds();
	                    }
	                });

	                moPubView.setAdUnitId(appId);
	                moPubView.loadAd();
		        }
            }
        }
        act.runOnUiThread(new RunMe());
        return true;

    }
    

    public void closeAds() {
        closeMopub(Manager.getContext());
    }
}
