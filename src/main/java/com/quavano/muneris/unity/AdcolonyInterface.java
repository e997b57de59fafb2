package com.quavano.muneris.unity;

import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge between Unity C# scripts and AdColony SDK.
 */
public class AdcolonyInterface
{
    // AdColony zone IDs, mapped against keys used in C#
    private static Map<String, String> zoneMap = new HashMap<String, String>();

    // Simple status tracking
    static boolean takeoverOpen = false;
    /**
     * Running sum of V4VC rewards added by AdcolonyV4vcListener. It is kept until resetPoints sets
     * it back to zero.
     */
    static int pointTotal = 0;

    // Returns current points, according to AdColony
    public static int getPoints()
    {
        return pointTotal;
    }

    // Initializes AdColony with the given app ID, version, and zone identifiers
    public static void initialize(String appId, String version, String zoneList)
    {
        Log.i("AdColonyInterface", "Initializing AdColony with app ID: " + appId + ", version: " + version);

        // Build up list of zone IDs
        List<String> zoneIds = new ArrayList<String>();
        // The app ID goes first in the array passed to AdColony.configure, followed by every zone
        // ID in list order.
        zoneIds.add(appId);

        // zoneList alternates key and ID. For example, "menu;vz1;bonus;vz2" maps menu to vz1 and
        // bonus to vz2, and passes [appId, vz1, vz2] to configure.
        String[] splitZones = zoneList.split(";");

        // The list must hold whole pairs. An odd count throws ArrayIndexOutOfBoundsException when
        // reading the ID after the last key.
        for (int i = 0; i < splitZones.length; i += 2)
        {
            Log.i("AdColonyInterface", "AdColony zone: " + splitZones[i + 0] + ", ID: " + splitZones[i + 1]);

            zoneMap.put(splitZones[i + 0], splitZones[i + 1]);
            zoneIds.add(splitZones[i + 1]);
        }

        // Initialize AdColony on the UI thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Configure for the correct app ID and version
                        AdColony.configure(UnityPlayer.currentActivity,
                            "version:" + version + ",store:android", appId,
                            zoneIds.toArray(new String[zoneIds.size()]));

                        // Set V4VC listening, in case we are going to make an offer
                        AdColony.addV4VCListener(new AdcolonyV4vcListener());
                    }
                });
    }

    // Returns whether a video ad is currently playing
    public static boolean isVideoOpen()
    {
        return takeoverOpen;
    }

    // Returns whether the zone with the given key is currently prepared
    public static boolean isVideoReady(String zoneKey)
    {
        // Convert the given key to a valid zone ID
        if (zoneMap.containsKey(zoneKey))
        {
            // Keys missing from zoneMap pass through unchanged, so a raw zone ID works here too.
            zoneKey = zoneMap.get(zoneKey);
        }

        // Perform check for readiness
        return (new AdColonyVideoAd(zoneKey).isReady());
    }

    // Plays a video ad for the given zone
    public static boolean playVideo(String zoneKey)
    {
        // Convert the given key to a valid zone ID
        if (zoneMap.containsKey(zoneKey))
        {
            zoneKey = zoneMap.get(zoneKey);
        }

        // Play this ad on the main thread
        UnityPlayer.currentActivity.runOnUiThread(new AdcolonyVideoRunnable(zoneKey));

        // For simplicity, assume our ad will play unless something
        // goes wrong with it
        takeoverOpen = true;
        // takeoverOpen is set before the posted play has run, so isVideoOpen reports true at once
        // and stays true until the ad listener clears it. The return value is always true.
        return true;
    }

    // Resets the points owned by this user, according to AdColony
    public static void resetPoints()
    {
        pointTotal = 0;
    }
}
