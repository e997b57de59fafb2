package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the AdColony video ad SDK's entry point, which cannot be had here. configure records
 * the app and its video zones in the local catalogue (AdManager); there is no ad server.
 */
public class AdColony
{
   static Activity activity;
   static String app_id;
   static AdManager ad_manager = new AdManager();
   static ArrayList<AdColonyV4VCListener> v4vc_listeners = new ArrayList<AdColonyV4VCListener>();

   static boolean ads_disabled;
   static boolean vc_post_popup;
   static Handler on_vc_success_handler;

   /**
    * client_options reads "version:X,store:android". A zone id equal to the app id is skipped.
    */
   public static void configure( Activity activity, String client_options, String app_id, String[] zone_ids )
   {
      AdColony.activity = activity;
      AdColony.app_id = app_id;
      for ( String id : zone_ids )
      {
         // Zones configured before keep their play counts.
         if ( !id.equals( app_id ) && ad_manager.findVideoZoneInfo( id ) == null )
            ad_manager.zones.put( id, new AdManager.VideoZoneInfo( id ) );
      }
      if ( on_vc_success_handler == null )
      {
         // Gets the ad after a V4VC play with vc_post_popup set. The stand-in shows no post-popup
         // and tells the ad's listener that the video finished.
         on_vc_success_handler = new Handler( Looper.getMainLooper() )
         {
            public void handleMessage( android.os.Message msg )
            {
               AdColonyVideoAd ad = (AdColonyVideoAd) msg.obj;
               if ( ad.listener != null )
                  ad.listener.onAdColonyVideoFinished();
            }
         };
      }
   }

   /**
    * ids holds the app id followed by the zone ids.
    */
   public static void configure( Activity activity, String app_version, String[] ids )
   {
      configure( activity, "version:" + app_version + ",store:android", ids[0], ids );
   }

   /**
    * A listener replaces an earlier one of the same class, so configuring again does not count a
    * reward twice.
    */
   public static void addV4VCListener( AdColonyV4VCListener listener )
   {
      for ( int i = 0 ; i < v4vc_listeners.size() ; i++ )
      {
         if ( v4vc_listeners.get(i).getClass() == listener.getClass() )
         {
            v4vc_listeners.set( i, listener );
            return;
         }
      }
      v4vc_listeners.add( listener );
   }

   static AdManager adManager()
   {
      return ad_manager;
   }

   static Activity activity()
   {
      return activity;
   }
}
