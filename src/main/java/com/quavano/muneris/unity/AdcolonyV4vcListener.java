package com.quavano.muneris.unity;

import android.util.Log;

import com.jirbo.adcolony.AdColonyV4VCListener;

/**
 * Handles updates from AdColony's video reward system.
 */
class AdcolonyV4vcListener implements AdColonyV4VCListener
{
    @Override
    public void onV4VCResult(boolean success, String name, int amount)
    {
        Log.i("AdColonyInterface", "Got AdColony V4VC update: " + (success ? "success" : "fail") + ", amount: " + amount);

        // Mark any rewards received
        if (success)
        {
            // Each successful reward adds to the running total until resetPoints. Failed results
            // and the reward name change nothing.
            AdcolonyInterface.pointTotal += amount;
        }
    }
}
