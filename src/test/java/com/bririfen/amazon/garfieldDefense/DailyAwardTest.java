/*
 * Checks the daily-award chain under Robolectric. Launching the activity or delivering the boot
 * broadcast starts DailyAwardService, the service schedules a repeating alarm aimed at
 * AlarmReceiver, and the receiver posts a notification only on a gift day. Each test drives one
 * link directly and reads the result from Robolectric's shadows of the application, alarm and
 * notification managers. firstVisit writes the preference keys that the gift cases depend on, so
 * those cases need no real days to pass.
 */
package com.bririfen.amazon.garfieldDefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DailyAwardTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void launchStartsDailyAwardService() {
		Robolectric.buildActivity(GarfieldDefenseAndroidActivity.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DailyAwardService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void launchAndBootLeaveARunningServiceAlone() {
		// DailyAwardService is registered as already running in the shadow ActivityManager, so
		// neither the launch nor the boot receiver should start it again.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, DailyAwardService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(info));
		Robolectric.buildActivity(GarfieldDefenseAndroidActivity.class).setup();
		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// getNextStartedService returns null only if neither path started any service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootStartsDailyAwardService() {
		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DailyAwardService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void serviceSetsDailyAlarmToAlarmReceiver() {
		Robolectric.buildService(DailyAwardService.class).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
		assertEquals(24L * 60 * 60 * 1000, alarm.getIntervalMs());
		// alarm.operation is the alarm's PendingIntent; its saved intent shows which component the
		// alarm will fire.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
	}

	@Test
	public void alarmOnGiftDayPostsGiftNotification() {
		firstVisit(2, 0); // day 3 is a gift day
		new AlarmReceiver().onReceive(app, new Intent());
		// The notification is looked up by the id R.drawable.app_icon, so the receiver must post
		// it under that id as well as with that icon.
		Notification n = shadowOf(notifications()).getNotification(R.drawable.app_icon);
		assertNotNull(n);
		assertEquals(R.drawable.app_icon, n.icon);
	}

	@Test
	public void noGiftOffDaysAfterLastGiftOrBeforeFirstVisit() {
		// The three off cases share one final assertion; a post from any of them makes the count
		// nonzero.
		new AlarmReceiver().onReceive(app, new Intent()); // no first visit
		firstVisit(3, 0); // day 4 has no gift
		new AlarmReceiver().onReceive(app, new Intent());
		firstVisit(2, 3); // day 3 was given already
		new AlarmReceiver().onReceive(app, new Intent());
		assertEquals(0, shadowOf(notifications()).size());
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Stores the first-visit date as year, 1-based month and day: Calendar.MONTH counts from 0, so
	 * March is stored as 3. Subtracting from DAY_OF_MONTH rolls month and year over, e.g. 2 days
	 * before the 1st lands in the month before. commit writes synchronously, so a receiver called
	 * right afterwards sees the values; lastGiftDay is the last day already given.
	 */
	private void firstVisit(int daysAgo, int lastGiftDay) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
		prefs.edit().putInt("FirstVisitYear", c.get(Calendar.YEAR)).putInt("FirstVisitMonth", c.get(Calendar.MONTH) + 1)
				.putInt("FirstVisitDay", c.get(Calendar.DAY_OF_MONTH)).putInt("LastGiftDay", lastGiftDay).commit();
	}
}
