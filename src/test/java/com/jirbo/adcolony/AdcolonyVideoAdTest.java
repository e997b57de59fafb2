/*
 * Tests AdColonyVideoAd after AdColony is configured with the zones app1, vz1 and vz2; heard
 * records every reward and finish callback in the order they arrive. A video plays in
 * AdColonyOverlay, which Robolectric does not start by itself, so overlay() builds it from the
 * intent the host activity started. Playback moves forward only when a test advances the main
 * looper's clock.
 */
package com.jirbo.adcolony;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdcolonyVideoAdTest
{
   Activity activity;
   List<String> heard = new ArrayList<String>();
   AdColonyVideoListener listener = new AdColonyVideoListener()
   {
      public void onAdColonyVideoFinished()
      {
         heard.add( "finished" );
      }
   };

   @Before
   public void setUp()
   {
      activity = Robolectric.buildActivity( Activity.class ).setup().get();
      AdColony.configure( activity, "1.0", new String[] { "app1", "vz1", "vz2" } );
      AdColony.addV4VCListener( new AdColonyV4VCListener()
      {
         public void onV4VCResult( boolean success, String name, int amount )
         {
            // A reward is recorded as amount then name, e.g. "10 credits".
            heard.add( amount + " " + name );
         }
      });
   }

   AdColonyOverlay overlay()
   {
      return Robolectric.buildActivity( AdColonyOverlay.class, shadowOf( activity ).getNextStartedActivity() ).setup().get();
   }

   @Test
   public void offerV4VCPlaysTheVideoWhenAcceptedAndRewards()
   {
      AdColonyVideoAd ad = new AdColonyVideoAd( "vz1" );
      int plays = ad.getV4VCPlays();
      ad.offerV4VC( listener, false );
      // Accepts the offer; idling the looper then lets the acceptance start the overlay.
      ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
      shadowOf( Looper.getMainLooper() ).idle();
      overlay();
      assertTrue( heard.isEmpty() );
      // Advancing the clock 15 seconds lets the video run to its end; the reward is expected
      // before the finish.
      shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 15 ) );
      assertEquals( "[10 credits, finished]", heard.toString() );
      assertEquals( plays + 1, ad.getV4VCPlays() );
   }

   @Test
   public void showV4VCWithoutV4VCFinishesAtOnce()
   {
      // A play cap of 0 leaves vz2 no plays, so showV4VC must return false, report finished at
      // once and start no overlay.
      AdColony.adManager().findVideoZoneInfo( "vz2" ).vc_playcap = 0;
      assertFalse( new AdColonyVideoAd( "vz2" ).showV4VC( listener ) );
      assertEquals( "[finished]", heard.toString() );
      assertNull( shadowOf( activity ).getNextStartedActivity() );
   }

   @Test
   public void secondShowWhileAVideoPlaysIsRefused()
   {
      assertTrue( new AdColonyVideoAd().show( listener ) );
      AdColonyOverlay overlay = overlay();
      // While the first overlay is open a second show is refused yet still reports finished;
      // backing out of the overlay then finishes the first video.
      assertFalse( new AdColonyVideoAd( "vz1" ).show( listener ) );
      assertEquals( "[finished]", heard.toString() );
      overlay.onBackPressed();
      assertEquals( "[finished, finished]", heard.toString() );
      assertTrue( overlay.isFinishing() );
   }
}
