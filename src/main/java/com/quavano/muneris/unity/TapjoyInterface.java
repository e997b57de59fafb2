/*
 * Bridges Unity calls to the Tapjoy plugin and keeps status fields that Unity polls for points,
 * banner ads and takeovers. Each request method sets its status to updating and starts the Tapjoy
 * call. A callback object later writes done or error, and Unity reads it through the matching
 * get...Status method. Points are read with queryPoints once their status is done. loadTakeover
 * remembers a zone that showTakeover later uses, while TapjoyTakeoverDelegate updates
 * takeoverStatus.
 */
package com.quavano.muneris.unity;

import android.util.Log;

import com.quavano.muneris.interfaces.BannerAdsDelegate;
import com.quavano.muneris.interfaces.BannerAdsPlugin;
import com.quavano.muneris.plugins.Tapjoy;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.unity3d.player.UnityPlayer;

/**
 * The interface for Muneris Tapjoy plugin 
 *
 */
public class TapjoyInterface {
    /**
     * Codes shared by all three status fields; package-visible so TapjoyTakeoverDelegate can use
     * them.
     */
    static int TJC_STATUS_UPDATING = 0;
    static int TJC_STATUS_DONE = 1;
    static int TJC_STATUS_ERROR = 2;

    private static int pointStatus = TJC_STATUS_UPDATING;
    private static int adStatus = TJC_STATUS_UPDATING;
    /**
     * Package-visible because TapjoyTakeoverDelegate writes it from takeover callbacks.
     */
    static int takeoverStatus = TJC_STATUS_UPDATING;
    /**
     * Zone from the last loadTakeover; null once showTakeover has used it.
     */
    private static String takeoverZone;
    /**
     * Last count from a spend-points response; queryPoints reads it without clearing it.
     */
    private static int points = 0;

    public static void initialize(String appId, String appSecret) {
        Tapjoy.initTapjoy(UnityPlayer.currentActivity, appId, appSecret);
    }

    public static void reconfigure(String appId, String appSecret) {
        // Runs the same setup as initialize with the new credentials.
        TapjoyInterface.initialize(appId, appSecret);
    }

    public static void closeAds() {
        Tapjoy.closeTapjoyAds(UnityPlayer.currentActivity);
    }

    public static void completeAction(final String action) {
        class Handler implements Runnable {

            @Override
            public void run() {
                TapjoyConnect.getTapjoyConnectInstance().actionComplete(action);
            }

        }

        UnityPlayer.currentActivity.runOnUiThread(new Handler());
    }

    public static int getAdStatus() {
        return adStatus;
    }

    public static int getPointsStatus() {
        return pointStatus;
    }

    public static int getTakeoverStatus() {
        return takeoverStatus;
    }

    public static void getPoints() {
        // Reset first so a poller sees updating until one of the notifier callbacks sets done or
        // error.
        pointStatus = TJC_STATUS_UPDATING;

        class SpendPointNotifier implements TapjoySpendPointsNotifier {

            @Override
            public void getSpendPointsResponse(String currencyName, int newPoints) {
                Log.i("TapjoyInterface", "Got points: " + newPoints);
                points = newPoints;
                pointStatus = TJC_STATUS_DONE;
            }

            @Override
            public void getSpendPointsResponseFailed(String errorMessage) {
                Log.i("TapjoyInterface", "Point request failed");
                pointStatus = TJC_STATUS_ERROR;
            }

        }

        Tapjoy.requestAndSpendTapjoyPoints(new SpendPointNotifier());
    }

    public static int queryPoints() {
        return points;
    }

    public static void loadAds(int location) {
        adStatus = TJC_STATUS_UPDATING;

        class Callback implements BannerAdsDelegate {

            @Override
            public void failedAds() {
                adStatus = TJC_STATUS_ERROR;
            }

            @Override
            public void receivedAds() {
                adStatus = TJC_STATUS_DONE;
            }

        }

        // Location 0 places the banner at the top; any other value places it at the bottom.
        Tapjoy.loadTapjoyAds(location == 0 ? BannerAdsPlugin.BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_TOP : BannerAdsPlugin.BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_BOTTOM, new Callback(), UnityPlayer.currentActivity);
    }

    public static void loadTakeover(String zone) {
        takeoverStatus = TJC_STATUS_UPDATING;
        takeoverZone = zone;
        class RunMe implements Runnable {

            @Override
            public void run() {
                Tapjoy.loadTapjoyTakeover(zone, new TapjoyTakeoverDelegate());
            }

        }

        UnityPlayer.currentActivity.runOnUiThread(new RunMe());
    }

    public static void showTakeover() {
        if (takeoverZone != null) {
            // "offers" opens the offer wall; any other zone shows the featured full-screen ad.
            if (takeoverZone.equals("offers")) {
                TapjoyConnect.getTapjoyConnectInstance().showOffers();
            } else {
                TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
            }

            // Cleared so a second call does nothing until loadTakeover sets a zone again.
            takeoverZone = null;
        }
    }
}
