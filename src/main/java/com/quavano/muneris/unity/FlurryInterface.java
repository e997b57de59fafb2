package com.quavano.muneris.unity;

import android.util.Log;

import com.flurry.android.AppCircleCallback;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge between Unity C# scripts and Flurry.
 */
public class FlurryInterface
{
    // Current API key used for Flurry
    private static String apiKey;

    // Starts a new analytics session with Flurry
    public static void beginSession()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Start a new analytics session
                        Log.i("FlurryInterface", "Beginning flurry session with API Key: " + apiKey);
                        // apiKey is read when this runs, so initialize must have stored it first;
                        // otherwise the session starts with null.
                        FlurryAgent.onStartSession(UnityPlayer.currentActivity, apiKey);
                    }
                });
    }

    // Ends all analytics sessions with Flurry
    public static void endSession()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // End the analytics session
                        Log.i("FlurryInterface", "Beginning flurry session with API Key: " + apiKey);
                        FlurryAgent.onEndSession(UnityPlayer.currentActivity);
                    }
                });
    }

    // Listener for AppCircle updates
    static class AppCircleHandler implements AppCircleCallback
    {
        @Override
        public void onAdsUpdated(CallbackEvent event)
        {
            Log.i("FlurryInterface", "Ads updated: " + event.getMessage());
        }

        @Override
        public void onMarketAppLaunchError(CallbackEvent event)
        {
            Log.e("FlurryInterface", "Error showing market: " + event.getMessage());
        }
    }

    // Configures Flurry with the given identification and store information
    public static void initialize(String key, String versionName, String intentName)
    {
        // Configuration runs later on the UI thread, but apiKey is stored right away on the
        // calling thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Initialize Flurry on this thread
                Log.i("FlurryInterface", "Initializing flurry...");

                FlurryAgent.setCatalogIntentName(intentName);
                FlurryAgent.setVersionName(versionName);
                // Location reporting is always off and logging always on, whatever the build.
                FlurryAgent.setReportLocation(false);
                FlurryAgent.setLogEnabled(true);

                // loadInterstitial uses the AppCircle set up here through getAppCircle.
                FlurryAgent.enableAppCircle();
                FlurryAgent.getAppCircle().setAppCircleCallback(new AppCircleHandler());
            }
        });

        // Save API key for future analytics calls
        apiKey = key;
    }

    // Loads the cross-promo ad corresponding to the given interstitial hook
    public static void loadInterstitial(String adHook)
    {
        Log.i("FlurryInterface", "loadInterstitial");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Open store for this ad on Flurry
                Log.i("FlurryInterface", "Opening flurry catalog");
                // adHook is passed straight to openCatalog, so this opens the catalog at once
                // rather than preloading anything.
                FlurryAgent.getAppCircle().openCatalog(UnityPlayer.currentActivity, adHook);
            }
        });
    }

    // Marks an analytics event for the given name with the given arguments
    public static void logEvent(String eventId, String rawArguments, boolean timed, boolean isEnd)
    {
        // Parse out key-value pairs for event arguments
        Map<String, String> arguments = new HashMap<String, String>();
        // Arguments are "key=value" pairs separated by ";". For example, "level=3;mode=hard" gives
        // {level=3, mode=hard}.
        String[] splitArguments = rawArguments.split(";");

        for (String pair : splitArguments)
        {
            String[] parts = pair.split("=");

            // Entries without "=" are dropped, so an empty string yields an empty map. A repeated
            // key keeps its last value, and "a=b=c" keeps only "b".
            if (parts.length > 1)
            {
                arguments.put(parts[0], parts[1]);
            }
        }

        if (timed)
        {
            if (isEnd)
            {
                // Ending a timed event uses only eventId; the parsed arguments are not sent.
                FlurryAgent.endTimedEvent(eventId);
            }
            else
            {
                FlurryAgent.logEvent(eventId, arguments, true);
            }
        }
        else
        {
            FlurryAgent.logEvent(eventId, arguments, false);
        }
    }
}
