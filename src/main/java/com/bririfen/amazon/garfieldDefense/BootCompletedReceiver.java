/*
 * On any broadcast it receives, starts DailyAwardService unless that service already shows up
 * among running services, so its daily alarm setup runs once more.
 */
package com.bririfen.amazon.garfieldDefense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
	
	public void onReceive(Context context, Intent intent) {
		if (!DailyAwardService.isServiceRunning(context))
		{
			Intent serviceIntent = new Intent(context, DailyAwardService.class);
			context.startService(serviceIntent);
		}
	}
}
