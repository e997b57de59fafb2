/*
 * Logs a timed event pair around 62 plain events, 64 in all, and runs the Analytics upload task
 * directly. The server must get all 64 in one logEvents command, the on-disk event file must be
 * gone, and the first event must carry sid, ts and a level-prefixed ev. The FlurryAgent log shows
 * the events were also forwarded there.
 */
package com.quavano.muneris.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavano.muneris.Manager;
import com.quavano.muneris.MunerisTestBase;
import com.quavano.muneris.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends MunerisTestBase {

	@Test
	public void fullEventBufferReachesServerInOneUploadAndFlurry() throws Exception {
		startSettled("{}");
		Manager.logStartEvent("level");
		for (int i = 0; i < 62; i++) {
			Manager.logEvent("tap");
		}
		Manager.logEndEvent("level");
		// UploadTask is an inner class, so it is created through the Analytics plugin instance and
		// run on the test thread.
		MunerisTestBase.plugin(Analytics.class).new UploadTask().run();
		waitFor(() -> server.getEvents().size() == 64
				&& !String.join(",", activity.getFilesDir().list()).contains(".muneris-events"));
		assertEquals(1, count("logEvents"));
		JSONObject first = (JSONObject) server.getEvents().get(0);
		assertTrue(first.has("sid") && first.has("ts") && first.optString("ev").startsWith("level."));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.startsWith("event: level")));
	}
}
