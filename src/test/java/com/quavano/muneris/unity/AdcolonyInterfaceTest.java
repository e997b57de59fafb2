/*
 * Plays AdColony videos through AdcolonyInterface and checks the points they add. play asserts
 * that playVideo accepts the zone key and starts the overlay from the intent the bridge started on
 * UnityPlayer.currentActivity. The video must count as open until 15 seconds of looper time pass.
 * Each play adds 10 points, giving 10 and then 20, and resetPoints brings the total back to 0.
 */
package com.quavano.muneris.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jirbo.adcolony.AdColonyOverlay;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdcolonyInterfaceTest
{
    void play(String zoneKey)
    {
        assertTrue(AdcolonyInterface.playVideo(zoneKey));
        // The overlay activity is only started as an intent, so it is built here to play.
        Robolectric.buildActivity(AdColonyOverlay.class, shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup();
        assertTrue(AdcolonyInterface.isVideoOpen());
        // Advancing the main looper's clock by 15 seconds lets the video end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(AdcolonyInterface.isVideoOpen());
    }

    @Test
    public void playedVideosAddTheirRewardsUntilResetPoints()
    {
        // The bridge works on UnityPlayer.currentActivity, so it is set before initialize.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ';'-separated list is addressed below by the keys menu and bonus.
        AdcolonyInterface.initialize("app2", "1.0", "menu;vz3;bonus;vz4");
        assertTrue(AdcolonyInterface.isVideoReady("menu"));
        play("menu");
        assertEquals(10, AdcolonyInterface.getPoints());
        play("bonus");
        assertEquals(20, AdcolonyInterface.getPoints());
        AdcolonyInterface.resetPoints();
        assertEquals(0, AdcolonyInterface.getPoints());
    }
}
