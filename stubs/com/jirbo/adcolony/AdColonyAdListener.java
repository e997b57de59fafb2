package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's callbacks when an ad starts and when its attempt is over.
 */
public interface AdColonyAdListener
{
   void onAdColonyAdStarted( AdColonyVideoAd ad );

   void onAdColonyAdAttemptFinished( AdColonyVideoAd ad );
}
