package com.bririfen.amazon.garfieldDefense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily alarm set by DailyAwardService and checks whether a gift is due.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		DailyAwardManager.checkDailyAward(context);
	}
}
