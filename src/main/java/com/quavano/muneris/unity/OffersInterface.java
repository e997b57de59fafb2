/*
 * Shows the Muneris native offer wall from Unity and remembers which zone the user picks.
 * showOfferWall turns a packed choice string into choice entries and opens the wall. A delegate
 * later stores the picked zone, which Unity polls through getZone.
 */
package com.quavano.muneris.unity;

import com.quavano.muneris.plugins.Offers;
import com.unity3d.player.UnityPlayer;

/**
 * The interface for the Muneris offer walls aggregator.
 *
 */
public class OffersInterface {
    private static String selectedZone = "";

    public static String getZone() {

        return selectedZone;
    }

    public static void showOfferWall(String publisherId, String appId, String userId, String choiceData) {
        // Entries are separated by ';' and fields by ','; "z1,A;z2,B,C" gives two entries, the
        // second with third field "C". An entry with fewer than two fields throws when its second
        // field is read.
        String[] choiceParts = choiceData.split(";");

        Offers.ChoiceEntry[] choices = new Offers.ChoiceEntry[choiceParts.length];

        for (int x = 0; x < choiceParts.length; ++x) {
            String[] choiceSplit = choiceParts[x].split(",");

            choices[x] = new Offers.ChoiceEntry(choiceSplit[0], choiceSplit[1], choiceSplit.length > 2 ? choiceSplit[2] : "");
        }

        // Reset so getZone returns an empty string until the delegate reports a zone for this
        // wall.
        selectedZone = "";

        class Handler implements Offers.OfferWallDelegate {

            @Override
            public void zoneSelected(String zone) {
                selectedZone = zone;
            }
        }

        Offers.showNativeOfferWall(UnityPlayer.currentActivity, appId, userId, choices, new Handler());
    }
}
