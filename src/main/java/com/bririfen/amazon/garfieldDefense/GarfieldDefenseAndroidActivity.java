/*
 * The game's launch activity: after the player activity sets up, it starts DailyAwardService if
 * the running-services check does not already find it.
 */
package com.bririfen.amazon.garfieldDefense;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivity;

public class GarfieldDefenseAndroidActivity extends UnityPlayerProxyActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!DailyAwardService.isServiceRunning(this))
		{
			Intent intent = new Intent(this, DailyAwardService.class);
			startService(intent);
		}
	}
	
}
