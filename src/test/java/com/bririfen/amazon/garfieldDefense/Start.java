/*
 * Runs the app as one Robolectric test that prints each step rather than asserting, and stops
 * early if the launch starts no service. Each stage feeds the next: the started intent builds the
 * service, the alarm the service sets gives the intent delivered to AlarmReceiver, and the
 * launched activity supplies the package name, version name and raw resource used to set up
 * Muneris. Manager.munerisURL has to point at the local server before Manager.initialize runs.
 */
package com.bririfen.amazon.garfieldDefense;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.quavano.muneris.Manager;
import com.quavano.muneris.NotificationService;
import com.quavano.muneris.server.MunerisServer;

import java.util.Calendar;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the program with Robolectric as its Android host: launches the manifest's launcher
 * activity, runs the service it starts, then fires the alarm that service sets; and, as the game's
 * Unity scripts do at start, initializes Muneris against the stand-in Muneris server and starts
 * the notification service. It prints what the app did. -DfirstVisitDaysAgo=N records the
 * player's first visit N days ago, as the game's scripts do, before the alarm fires;
 * -DserverVersion=V makes V the latest version the server knows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(GarfieldDefenseAndroidActivity.class).setup().get();
		System.out.println("Launched " + activity.getClass().getName());

		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("Service started: " + (service == null ? "none" : service.getComponent().getClassName()));
		if (service == null) {
			return;
		}
		// Building the service from the started intent hands it the same intent the activity sent.
		Robolectric.buildService(DailyAwardService.class, service).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Intent target = shadowOf(alarm.operation).getSavedIntent();
		// Integer division by 3,600,000 ms per hour turns a daily interval of 86,400,000 ms into
		// 24.
		System.out.println("Alarm set: every " + alarm.getIntervalMs() / 3600000 + " h to " + target.getComponent().getClassName());

		// Integer.getInteger returns null when the property is absent or not a number, so the
		// first-visit date is written only when asked for.
		Integer daysAgo = Integer.getInteger("firstVisitDaysAgo");
		if (daysAgo != null) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -daysAgo);
			SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
			prefs.edit().putInt("FirstVisitYear", c.get(Calendar.YEAR)).putInt("FirstVisitMonth", c.get(Calendar.MONTH) + 1)
					.putInt("FirstVisitDay", c.get(Calendar.DAY_OF_MONTH)).commit();
		}
		new AlarmReceiver().onReceive(app, target);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("Alarm fired: " + shadowOf(nm).size() + " gift notification(s) posted");

		String appKey = "garfield-app-key";
		MunerisServer server = new MunerisServer(activity.getPackageName(), appKey);
		// The \A delimiter matches only at the start of input, so next() returns the whole raw
		// resource as one token, which becomes the server's environment variables.
		server.setEnvars(new Scanner(activity.getResources().openRawResource(R.raw.com_bririfen_amazon_garfielddefense)).useDelimiter("\\A").next());
		if (System.getProperty("serverVersion") != null) {
			server.setLatestVersion(System.getProperty("serverVersion"), false);
		}
		// The static URL must name the local server before initialize, so the SDK's requests reach
		// it.
		Manager.munerisURL = server.start();
		Manager.InitializeInfo info = new Manager.InitializeInfo();
		info.activity = activity;
		info.packageName = activity.getPackageName();
		info.appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		info.appKey = appKey;
		Manager.initialize(info);
		NotificationService.startService(activity);
		// Polls at most 250 × 20 ms, about 5 seconds, until the server has logged checkAppVersion,
		// idling the main looper each round so work posted there runs. The loop ends either way,
		// and the lines below print whatever has arrived.
		for (int i = 0; i < 250 && !server.getCommands().contains("checkAppVersion"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Muneris initialized; the server received: " + server.getCommands());
		System.out.println("Offer wall items: " + Manager.getOfferCount() + ", version texts: " + Manager.getVariable("version"));
		// Null when no dialog was shown, which prints as none.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Update dialog: " + (update == null ? "none" : shadowOf(update).getTitle()));
		// The launch's service was already taken from the queue, so this reads the next started
		// one.
		Intent notifications = shadowOf(app).getNextStartedService();
		System.out.println("Service started: " + (notifications == null ? "none" : notifications.getComponent().getClassName()));
	}
}
