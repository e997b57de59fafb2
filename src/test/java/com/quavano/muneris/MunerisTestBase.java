package com.quavano.muneris;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bririfen.amazon.garfieldDefense.GarfieldDefenseAndroidActivity;
import com.bririfen.amazon.garfieldDefense.R;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.json.JSONObject;
import com.quavano.muneris.json.JSONTokener;
import com.quavano.muneris.server.MunerisServer;

import java.io.File;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;

/**
 * Launches the game's activity, starts the stand-in Muneris server and initializes Manager
 * against it, as the game does at start.
 */
public abstract class MunerisTestBase {

	protected static final String KEY = "app-key";
	protected Activity activity;
	protected MunerisServer server;

	/**
	 * @param overrides top-level envars sections that the server holds in place of the resource's
	 */
	protected void start(String overrides, long syncDelay) throws Exception {
		server = new MunerisServer(launch().getPackageName(), KEY);
		server.setEnvars(envars(overrides));
		Manager.munerisURL = server.start();
		Manager.plugins.clear();
		Manager.setSynchronizationRate(syncDelay);
		Manager.InitializeInfo info = new Manager.InitializeInfo();
		info.activity = activity;
		info.appKey = KEY;
		info.appVersion = "1.0";
		info.packageName = activity.getPackageName();
		Manager.initialize(info);
	}

	protected Activity launch() {
		if (activity == null) {
			activity = Robolectric.buildActivity(GarfieldDefenseAndroidActivity.class).setup().get();
		}
		return activity;
	}

	/**
	 * The resource's envars with the given top-level sections replaced (null removes one).
	 */
	protected String envars(String overrides) {
		JSONObject envars = new JSONObject(new JSONTokener(new Scanner(launch().getResources()
				.openRawResource(R.raw.com_bririfen_amazon_garfielddefense)).useDelimiter("\\A").next()));
		envars.getMap().putAll(new JSONObject(new JSONTokener(overrides)).getMap());
		return envars.toString();
	}

	/**
	 * Starts, then waits until the server's envars and the start's version check have come back.
	 */
	protected void startSettled(String overrides) throws Exception {
		start(overrides, 3600000);
		waitFor(() -> new File(activity.getFilesDir(), "envars.json").exists()
				&& server.getCommands().contains("checkAppVersion"));
	}

	@After
	public void stop() {
		if (server != null) {
			Manager.closeBannerAds();
			idle();
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Plugin> T plugin(Class<T> type) {
		for (Plugin p : Manager.plugins) {
			if (type.isInstance(p)) {
				return (T) p;
			}
		}
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread's tasks until the condition holds, for at most 10 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected long count(String command) {
		return server.getCommands().stream().filter(command::equals).count();
	}
}
