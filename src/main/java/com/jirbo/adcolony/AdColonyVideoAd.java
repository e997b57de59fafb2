package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

/**
 * One instance per request. The static video_playing flag is shared by all instances, so at most
 * one video plays at a time across every ad object.
 */
public final class AdColonyVideoAd
{

   // Video zone id (not needed when requesting any video by default)
   String zone_id;

   // Currently selected zone info
   AdManager.VideoZoneInfo zone_info;

   // Currently selected video info
   AdManager.VideoInfo video_info;

   // Listener for this ad
   AdColonyVideoListener listener;

   // Unique ID for current ad shown
   String tracking_timestamp;
   /**
    * Holds a number from 0 to 32767 as text. It replaces [ADCOLONY_RAND] in tracking URLs.
    */
   String tracking_rand;

   // Are we currently showing a video?
   static volatile boolean video_playing;

   // Virtual currency info for this ad
   boolean for_vc;
   /**
    * These are static, so the last showV4VC or offerV4VC call overwrites them for every instance.
    */
   static int vc_amount;
   static String vc_name;

   /**
    * Call this to construct an Ad Video Ad to request videos for any zone.
    */
   public AdColonyVideoAd()
   {
      // If no zone is found, zone_id stays null and show() looks up any zone again.
      zone_info = AdColony.adManager().findVideoZoneInfo();
      if (zone_info != null)
         zone_id = zone_info.zone();
   }

   /**
    * Call this to construct an Ad Video Ad for the specific zone.
    */
   public AdColonyVideoAd( String id)
   {
      zone_id = id;
   }

   /**
    * Returns the "amount" value of the selected video ==> how many 'units' of V4VC
    * you get for watching the video to completion
    */
   public int getV4VCAmount()
   {
      // refreshZoneInfo returns false whenever zone_id is null, so every V4VC getter returns its
      // default in that case.
      if ( refreshZoneInfo() )
         return zone_info.vcRewardAmount();
      return 0;
   }

   /**
    * Returns true iff a video is available for any zone.
    */
   public boolean isReady()
   {
      // This ignores zone_id and checks all zones.
      return AdColony.adManager().isVideoAvailable();
   }

   /**
    * Returns true iff the zone reports V4VC as available.
    */
   public boolean getV4VCAvailable()
   {
      if ( refreshZoneInfo() )
         return zone_info.V4VCAvailable();
      return false;
   }

   /**
    * Returns the maximum number of times you can play the appropriate video for this zone
    */
   public int getV4VCPlayCap()
   {
      if ( refreshZoneInfo() )
         return zone_info.vcPlaycap();
      return 0;
   }

   /**
    * Returns the current number of times you have played the appropriate video for this zone
    */
   public int getV4VCPlays()
   {
      if ( refreshZoneInfo() )
         return zone_info.getCurVCPlays();
      return 0;
   }

   /**
    * Returns the name of the "currency" associated with V4VC
    */
   public String getV4VCName()
   {
      if ( refreshZoneInfo() )
         return zone_info.vcRewardName();
      return "undefined";
   }

   /**
    * Call this to show the ad. Returns false iff we are not currently allowed to show a video
    */
   public boolean show( AdColonyVideoListener listener )
   {
      return show( listener , false);
   }

   /**
    * Offers a video that earns virtual currency by presenting a pre-popup dialog. If V4VC is not
    * available but a video is ready, a maxed-out dialog is shown instead.
    */
   public void offerV4VC( AdColonyVideoListener listener, boolean show_post_popup)
   {
      if ( getV4VCAvailable() )
      {
         vc_name = zone_info.vcRewardName();
         vc_amount = zone_info.vcRewardAmount();
         this.listener = listener;
         // This is a global flag, read later by onFinished after a successful V4VC play.
         AdColony.vc_post_popup = show_post_popup;
         new AdColonyDialog( vc_amount + " " + vc_name + ".", AdColonyDialog.pre_popup, this );
      }
      else if ( isReady() )
         new AdColonyDialog( "", AdColonyDialog.maxed_out, this );
   }

   /**
    * Call this to show a video for which you can earn virtual currency. If V4VC is not available
    * the listener is notified right away and false is returned.
    */
   public boolean showV4VC( AdColonyVideoListener listener)
   {
      return showV4VC( listener , false );
   }

   public boolean showV4VC( AdColonyVideoListener listener, boolean show_post_popup)
   {
      AdColony.vc_post_popup = show_post_popup;
      if( !getV4VCAvailable() )
      {
         this.listener = listener;
         // The listener is notified even though nothing plays, so callers always get a finished
         // callback.
         onFinished(false);
         return false;
      }
      vc_name = zone_info.vcRewardName();
      vc_amount = zone_info.vcRewardAmount();
      return show( listener , true );
   }

   public boolean showV4VC( final AdColonyAdListener listener, boolean show_post_popup)
   {
      return showV4VC( new AdColonyVideoListener()
      {
         public void onAdColonyVideoFinished()
         {
            listener.onAdColonyAdAttemptFinished( AdColonyVideoAd.this );
         }
      }, show_post_popup );
   }

   boolean show( AdColonyVideoListener listener , boolean for_vc )
   {
      this.listener = listener;
      this.for_vc = for_vc;

      if ( zone_id == null )
         zone_info = AdColony.adManager().findVideoZoneInfo();
      else
         zone_info = AdColony.adManager().findVideoZoneInfo( zone_id );

      // Refuses the request while another video is playing, so a second overlay is never launched.
      if ( AdColony.ads_disabled==true || zone_info == null || video_playing )
      {
         onFinished(false);
         return false;
      }
      video_info = zone_info.chooseVideo();
      if ( video_info != null && video_info.isReady() && zone_info.updateCurInterval() )
      { 
         // Seconds since the epoch, e.g. 12345678 ms gives "12345".
         tracking_timestamp = "" + (System.currentTimeMillis()/1000);
         // Math.random() is in [0,1), so the cast yields 0 to 32767.
         tracking_rand =  "" + (int)(Math.random()*32768);

         ReportingManager.logVideoRequest( this );
         zone_info.setCurPlays(zone_info.getCurPlays() + 1);
         // The flag is set before the activity starts, so a show() call made during launch is
         // refused.
         video_playing = true;
         ReportingManager.logVideoStart( this );
         Activity a = AdColony.activity();
         // Static handoff to the overlay. The resets stop the previous video's position, size or
         // replay state from carrying over.
         AdColonyVideo.video_ad = this;
         AdColonyVideo.video_finished = false;
         AdColonyVideo.video_seek_to_ms = 0;
         AdColonyVideo.video_width = 0;
         AdColonyVideo.video_height = 0;
         AdColonyVideo.is_replay = false;
         a.startActivity( new Intent( a , AdColonyOverlay.class) );
         
         return true;
      }

      onFinished(false);
      return false;
   }

   boolean refreshZoneInfo()
   {
      if ( zone_id != null )
      {
         zone_info = AdColony.adManager().findVideoZoneInfo( zone_id );
         if ( zone_info != null )
            return true;
      }
      return false;
   }

   void onFinished( boolean finished_successfully)
   {
      // Cleared first so the listener callback can start another video.
      video_playing = false;
      if ( finished_successfully && for_vc )
      {
         // for_vc is true only when show(listener, true) ran, i.e. through showV4VC.
         zone_info.awardVirtualCurrency();
         // With the post popup, the handler receives this ad and the listener is not called here.
         if ( AdColony.vc_post_popup == true )
         {
            Message msg = AdColony.on_vc_success_handler.obtainMessage( 0 , this );
            msg.sendToTarget();
            AdColony.adManager().startRefresh();
            return;
         }
      }
      AdColony.adManager().startRefresh();
      if ( listener != null )
         listener.onAdColonyVideoFinished();
   }

   void track( String key )
   {
      // If the key is absent, nothing is submitted.
      JSON.JSObject urls = video_info.properties.get( key );
      if ( urls == null )
         return;
      for ( int i = 0 ; i < urls.count() ; i++ )
      {
         String s = urls.get(i).toString();
         s = replace( s , "[ADCOLONY_TIMESTAMP]", tracking_timestamp );
         s = replace( s , "[ADCOLONY_RAND]", tracking_rand );
         ReportingManager.submitTrackingURL( s );
      }
   }

   /**
    * Replaces every occurrence, e.g. "a[X]b[X]" with "1" gives "a1b1".
    */
   String replace( String s, String key, String value )
   {
      int idx = s.indexOf( key );
      while ( idx >= 0 )
      {
         s = s.substring(0,idx) + value + s.substring(idx+key.length());
         idx = s.indexOf( key );
      }
      return s;
   }

}
