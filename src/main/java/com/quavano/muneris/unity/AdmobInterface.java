package com.quavano.muneris.unity;

import android.util.Log;

import com.quavano.muneris.interfaces.BannerAdsDelegate;
import com.quavano.muneris.interfaces.BannerAdsPlugin;
import com.quavano.muneris.plugins.Admob;
import com.unity3d.player.UnityPlayer;

/**
 * Bridge between Unity C# scripts and AdMob.
 */
public class AdmobInterface
{
    // Possible status results for AdMob requests
    static int STATUS_LOADING = 1;
    /**
     * getStatus hands these raw numbers to the caller, so renumbering them changes what the C#
     * side reads.
     */
    static int STATUS_DONE = 2;
    static int STATUS_ERROR = 3;

    // Current status for AdMob requests
    private static int adStatus = STATUS_DONE;

    // Dismisses the current banner ad, if any
    public static void closeAds()
    {
        // Reset state for new ad
        adStatus = STATUS_DONE;

        // Remove the AdMob UI
        Admob.closeAdMob(UnityPlayer.currentActivity);
    }

    // Returns the current status of the ad loading process
    public static int getStatus()
    {
        return adStatus;
    }

    // Loads an AdMob banner ad for the given ID and orientation
    public static void loadAd(int orientation, String adMobId)
    {
        Log.i("AdmobInterface", "loadAd called");

        // While a load is in flight, further calls are ignored. After DONE or ERROR a new load may
        // start.
        if (adStatus != STATUS_LOADING)
        {
            // An orientation of 0 places the banner at the top; any other value places it at the
            // bottom.
            Log.i("AdmobInterface", "Loading ads from AdMob");

            // Initialize new ad
            adStatus = STATUS_LOADING;

            // Listen for callbacks about the new ad
            class Callback implements BannerAdsDelegate
            {
                /**
                 * getStatus keeps reporting LOADING until one of these callbacks runs.
                 */
                public void receivedAds()
                {
                    adStatus = STATUS_DONE;
                }

                public void failedAds()
                {
                    adStatus = STATUS_ERROR;
                }
            }

            // Actually create the ad via AdMob
            Admob.displayAdMob(adMobId, orientation == 0 ? BannerAdsPlugin.BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_TOP : BannerAdsPlugin.BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_BOTTOM,
                new Callback(), UnityPlayer.currentActivity);
        }
    }
}
