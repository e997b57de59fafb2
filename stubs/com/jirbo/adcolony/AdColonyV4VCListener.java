package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's callback when a V4VC reward is given.
 */
public interface AdColonyV4VCListener
{
   void onV4VCResult( boolean success, String currency_name, int amount );
}
