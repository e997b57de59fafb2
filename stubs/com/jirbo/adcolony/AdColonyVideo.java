package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's video player state, handed to AdColonyOverlay by
 * AdColonyVideoAd.
 */
class AdColonyVideo
{
   static AdColonyVideoAd video_ad;
   static boolean video_finished;
   static int video_seek_to_ms;
   static int video_width;
   static int video_height;
   static boolean is_replay;
}
