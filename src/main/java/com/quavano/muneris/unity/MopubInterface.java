package com.quavano.muneris.unity;

import com.quavano.muneris.interfaces.BannerAdsDelegate;
import com.quavano.muneris.interfaces.BannerAdsPlugin;
import com.quavano.muneris.plugins.Mopub;
import com.unity3d.player.UnityPlayer;

// Bridge between Unity C# scripts and MoPub
public class MopubInterface
{
    // Possible status results for MoPub requests
    static int STATUS_LOADING = 1;
    /**
     * getStatus returns these raw numbers; they use the same values as AdmobInterface.
     */
    static int STATUS_DONE = 2;
    static int STATUS_ERROR = 3;

    // Current status for MoPub requests
    private static int adStatus = STATUS_DONE;

    // Dismisses the current banner ad, if any
    public static void closeAds()
    {
        // Reset state for new ad
        adStatus = STATUS_DONE;

        // Remove the MoPub UI
        Mopub.closeMopub(UnityPlayer.currentActivity);
    }

    // Returns the current status of the ad loading process
    public static int getStatus()
    {
        return adStatus;
    }

    // Loads a MoPub banner ad for the given ID and orientation
    public static void loadAd(int orientation, String mopubId)
    {
        // While a load is in flight, further calls do nothing. An orientation of 0 places the
        // banner at the top; any other value places it at the bottom.
        if (adStatus != STATUS_LOADING)
        {
            // Initialize new ad
            adStatus = STATUS_LOADING;

            // Listen for callbacks about the new ad
            class Callback implements BannerAdsDelegate
            {
                public void receivedAds()
                {
                    // Callbacks move the status out of LOADING. closeAds resets it to DONE
                    // regardless.
                    adStatus = STATUS_DONE;
                }

                public void failedAds()
                {
                    adStatus = STATUS_ERROR;
                }
            }

            // Actually create the ad via MoPub
            Mopub.displayMoPub(mopubId, orientation == 0 ? BannerAdsPlugin.BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_TOP : BannerAdsPlugin.BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_BOTTOM,
                    new Callback(), UnityPlayer.currentActivity);
        }
    }
}
