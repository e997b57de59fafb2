/*
 * Background service whose start schedules a repeating daily broadcast to AlarmReceiver;
 * isServiceRunning lets launch points avoid starting it a second time.
 */
package com.bririfen.amazon.garfieldDefense;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class DailyAwardService extends Service {
	
	public static boolean isServiceRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service so that no limit cuts off the match
		// below; matching is on the full class name.
		List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
			if (DailyAwardService.class.getName().equals(serviceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Intent alarmIntent = new Intent(this, AlarmReceiver.class);
		// Request code 0 and no flags give the same PendingIntent identity on each start, so
		// setRepeating replaces the earlier alarm instead of adding one.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// A trigger time of 0 is already past, so the first broadcast goes out at once and then
		// about once a day; RTC_WAKEUP wakes the device for it.
		am.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY, sender);
	}

}
