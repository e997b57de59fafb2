package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player, which cannot be had here. The Java side only reads the
 * activity that hosts the game.
 */
public class UnityPlayer {

	public static Activity currentActivity;
}
