package com.quavano.muneris.unity;

import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

/**
 * Runnable responsible for executing video ad play calls on the Android UI thread.
 */
class AdcolonyVideoRunnable implements Runnable
{
    // Current zone ID being played
    private final String zoneId;

    // Constructor
    AdcolonyVideoRunnable(String zoneId)
    {
        this.zoneId = zoneId;
    }

    @Override
    public void run()
    {
        // Play an ad, marking open status according to the callback result
        new AdColonyVideoAd(zoneId).showV4VC(new AdColonyAdListener()
        {
            public void onAdColonyAdStarted(AdColonyVideoAd ad)
            {
            }

            public void onAdColonyAdAttemptFinished(AdColonyVideoAd ad)
            {
                // This is the only place takeoverOpen is cleared. The start callback leaves it
                // untouched, so isVideoOpen stays true until the attempt finishes.
                AdcolonyInterface.takeoverOpen = false;
            }
        }, false);
    }
}
