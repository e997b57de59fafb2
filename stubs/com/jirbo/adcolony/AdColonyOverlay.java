package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the AdColony SDK's full-screen video activity. It plays no media: the video runs for
 * video_ms and then ends through the ad's onFinished. Back ends it early, not completed.
 */
public class AdColonyOverlay extends Activity
{
   static final int video_ms = 15000;

   Handler handler = new Handler();
   Runnable end = new Runnable()
   {
      public void run()
      {
         end( true );
      }
   };

   @Override
   protected void onCreate( Bundle state )
   {
      super.onCreate( state );
      AdColonyVideo.video_ad.track( "start" );
      handler.postDelayed( end, video_ms - AdColonyVideo.video_seek_to_ms );
   }

   @Override
   public void onBackPressed()
   {
      handler.removeCallbacks( end );
      end( false );
   }

   void end( boolean completed )
   {
      if ( AdColonyVideo.video_finished )
         return;
      AdColonyVideo.video_finished = true;
      if ( completed )
         AdColonyVideo.video_ad.track( "complete" );
      finish();
      AdColonyVideo.video_ad.onFinished( completed );
   }
}
