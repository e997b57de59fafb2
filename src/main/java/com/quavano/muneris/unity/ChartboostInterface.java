package com.quavano.muneris.unity;

import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegateBase;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;

/**
 * Bridge between Unity C# scripts and ChartBoost.
 */
public class ChartboostInterface
{
    // Possible status results for ChartBoost requests
    static int STATUS_LOADING = 1;
    static int STATUS_DONE = 2;
    static int STATUS_ERROR = 3;
    /**
     * CLOSED is reached through a dismiss or close callback, or through showTakeover.
     */
    static int STATUS_CLOSED = 4;

    // Takeover timeout
    private static final int TIMEOUT = 5500;

    // Base ChartBoost instance
    private static ChartBoost chartBoost;

    // Shared view for ad display
    private static View adView;

    // Current status for ChartBoost requests
    static int takeoverStatus = STATUS_DONE;

    // Takeover timer
    private static Timer takeoverTimer;

    // ChartBoost event listener
    static class ChartBoostDelegate extends ChartBoostDelegateBase
    {
        @Override
        public boolean shouldRequestInterstitial()
        {
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(View view)
        {
            // Reaching display moves the status from LOADING to DONE and keeps the view, which
            // showTakeover checks.
            takeoverStatus = STATUS_DONE;
            adView = view;

            return true;
        }

        @Override
        public boolean shouldDisplayMoreApps(View view)
        {
            takeoverStatus = STATUS_DONE;
            adView = view;

            return true;
        }

        @Override
        public void didDismissInterstitial(View view)
        {
            // Dismiss and close callbacks for both ad types all end at CLOSED.
            takeoverStatus = STATUS_CLOSED;
        }

        @Override
        public void didCloseInterstitial(View view)
        {
            takeoverStatus = STATUS_CLOSED;
        }

        @Override
        public void didDismissMoreApps(View view)
        {
            takeoverStatus = STATUS_CLOSED;
        }

        @Override
        public void didCloseMoreApps(View view)
        {
            takeoverStatus = STATUS_CLOSED;
        }
    }

    // Returns the current status of the takeover loading process
    public static int getStatus()
    {
        return takeoverStatus;
    }

    // Initializes ChartBoost with the given application ID and signature
    public static void initialize(String appId, String appSignature)
    {
        // Initialize ChartBoost instance here, so load methods called right after this one find
        // it; their loads are posted behind the setup below.
        chartBoost = ChartBoost.getSharedChartBoost();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        chartBoost.setDelegate(new ChartBoostDelegate());

                        // Set application details
                        chartBoost.setContext(UnityPlayer.currentActivity);
                        chartBoost.setActivity(UnityPlayer.currentActivity);
                        chartBoost.setAppId(appId);
                        chartBoost.setAppSignature(appSignature);

                        // Perform ChartBoost install tasks
                        chartBoost.install();
                    }
                });
    }

    // Loads an interstitial ad via ChartBoost
    public static void loadInterstitial()
    {
        // Only perform valid loads
        if (takeoverStatus != STATUS_LOADING)
        {
            // Interstitial and more-apps loads share one status, so a pending load of either kind
            // blocks both.
            takeoverStatus = STATUS_LOADING;

            // Fail on any load failure
            chartBoost.onInterstitialFailed(new Runnable()
                    {
                        // This handler is registered before the load is posted, so a failed load
                        // ends as ERROR instead of staying LOADING.
                        public void run()
                        {
                            takeoverStatus = STATUS_ERROR;
                        }
                    });

            // Load the ad in the main thread
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            chartBoost.loadInterstitial();
                        }
                    });
        }
    }

    // Loads an "other apps" ad via ChartBoost
    public static void loadMoreApps()
    {
        // Only perform valid loads
        if (takeoverStatus != STATUS_LOADING)
        {
            // This shares takeoverStatus with loadInterstitial, so the same one-load-at-a-time
            // rule applies.
            takeoverStatus = STATUS_LOADING;

            // Fail on any load failure
            chartBoost.onMoreappsFailed(new Runnable()
                    {
                        public void run()
                        {
                            takeoverStatus = STATUS_ERROR;
                        }
                    });

            // Load the ad in the main thread
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            chartBoost.loadMoreApps();
                        }
                    });
        }
    }

    // Finishes the takeover of whichever type was last loaded
    public static void showTakeover()
    {
        // Only handle loaded ads
        if (adView != null)
        {
            // Mark the takeover as closed on the main thread
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Only the status changes here. adView is never cleared in this class,
                            // so once any ad has reached display this branch is always taken.
                            takeoverStatus = STATUS_CLOSED;
                        }
                    });
        }
    }
}
