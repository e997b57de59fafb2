package com.jirbo.adcolony;

import java.util.LinkedHashMap;

/**
 * Stand-in for the AdColony SDK's zone and video catalogue. Each configured zone has one video,
 * ready at once, and V4VC reward settings; nothing is fetched from a server.
 */
class AdManager
{
   LinkedHashMap<String,VideoZoneInfo> zones = new LinkedHashMap<String,VideoZoneInfo>();

   /**
    * Returns the first zone with a ready video, or null.
    */
   VideoZoneInfo findVideoZoneInfo()
   {
      for ( VideoZoneInfo zone : zones.values() )
      {
         VideoInfo video = zone.chooseVideo();
         if ( video != null && video.isReady() )
            return zone;
      }
      return null;
   }

   VideoZoneInfo findVideoZoneInfo( String zone_id )
   {
      return zones.get( zone_id );
   }

   boolean isVideoAvailable()
   {
      return findVideoZoneInfo() != null;
   }

   /**
    * Called after every play or attempt. Without a server the catalogue stays as configured.
    */
   void startRefresh()
   {
   }

   static class VideoZoneInfo
   {
      String zone_id;
      VideoInfo video = new VideoInfo();
      String vc_name = "credits";
      int vc_amount = 10;
      int vc_playcap = 50;
      int cur_vc_plays;
      int cur_plays;

      VideoZoneInfo( String zone_id )
      {
         this.zone_id = zone_id;
      }

      String zone()
      {
         return zone_id;
      }

      int vcRewardAmount()
      {
         return vc_amount;
      }

      String vcRewardName()
      {
         return vc_name;
      }

      boolean V4VCAvailable()
      {
         return cur_vc_plays < vc_playcap;
      }

      int vcPlaycap()
      {
         return vc_playcap;
      }

      int getCurVCPlays()
      {
         return cur_vc_plays;
      }

      VideoInfo chooseVideo()
      {
         return video;
      }

      /**
       * The stand-in sets no interval between plays.
       */
      boolean updateCurInterval()
      {
         return true;
      }

      int getCurPlays()
      {
         return cur_plays;
      }

      void setCurPlays( int plays )
      {
         cur_plays = plays;
      }

      void awardVirtualCurrency()
      {
         cur_vc_plays++;
         for ( AdColonyV4VCListener listener : AdColony.v4vc_listeners )
            listener.onV4VCResult( true, vc_name, vc_amount );
      }
   }

   static class VideoInfo
   {
      // Tracking URLs per event key. The stand-in's video has none.
      JSON.JSObject properties = new JSON.JSObject();

      boolean isReady()
      {
         return true;
      }
   }
}
