package com.jirbo.adcolony;

import android.util.Log;

/**
 * Stand-in for the AdColony SDK's reporting to its ad server. There is no server: the reports are
 * logged.
 */
class ReportingManager
{
   static void logVideoRequest( AdColonyVideoAd ad )
   {
      Log.i( "AdColony", "Video requested: app " + AdColony.app_id + ", zone " + ad.zone_info.zone() );
   }

   static void logVideoStart( AdColonyVideoAd ad )
   {
      Log.i( "AdColony", "Video started: app " + AdColony.app_id + ", zone " + ad.zone_info.zone() );
   }

   static void submitTrackingURL( String url )
   {
      Log.i( "AdColony", "Tracking: " + url );
   }
}
