/*
 * Starts the offerwall's own screens and outside viewers through intents. When the caller passes
 * the application context rather than an activity, FLAG_ACTIVITY_NEW_TASK is added, because
 * Android requires a new task for activities started from a non-activity context. The video offer
 * path is asynchronous: the video URL's redirects are resolved first, and the activity starts from
 * the completion callback with the final URL.
 */
package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.w3i.offerwal.interfaces.IActivityManager;
import com.w3i.offerwal.interfaces.OnTaskCompletedListener;
import com.w3i.offerwall.task_.HttpRedirectResolver;
import com.w3i.offerwall.ui.HistoryActivity;
import com.w3i.offerwall.ui.OfferDescriptionActivity;
import com.w3i.offerwall.ui.OfferwallActivity;
import com.w3i.offerwall.video.ComplexVideoOfferActivity;

public class ActivityManager implements IActivityManager {

	/*
	 * startOfferwallActivity starts offerwall activity.
	 */
	public void startOfferwallActivity(Context context) {
		Intent i = new Intent(context, OfferwallActivity.class);
		if (context == context.getApplicationContext()) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	/*
	 * startOfferDescriptionActivity starts offer description activity.
	 */
	public void startOfferDescriptionActivity(Context context) {
		Intent i = new Intent(context, OfferDescriptionActivity.class);
		// Unlike the other screens, this one always gets FLAG_ACTIVITY_NEW_TASK, whatever kind of
		// context is passed.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/*
	 * startHistoryActivity starts history activity.
	 */
	public void startHistoryActivity(Context context) {
		Intent i = new Intent(context, HistoryActivity.class);
		if (context == context.getApplicationContext()) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	/*
	 * startComplexVideoOfferActivity resolves redirects of the video URL and
	 * then starts complex video offer activity.
	 */
	public void startComplexVideoOfferActivity(final Context context, String videoURL, final String actionURL) {
		// The resolver requests the URL with a fixed user-agent string and reports the final URL
		// to the listener. The activity is started there, so nothing opens until resolution
		// completes.
		HttpRedirectResolver task = new HttpRedirectResolver("Opera/9.80 (Linux; en) Presto/2.7.81 Version/11.00", new OnTaskCompletedListener() {

			@Override
			public void onTaskCompleted(String url) {
				Intent cvoaIntent = new Intent(context, ComplexVideoOfferActivity.class);

				cvoaIntent.putExtra("VideoURL", url);
				// The action URL is passed through unchanged; only the video URL is resolved.
				cvoaIntent.putExtra("ActionUrl", actionURL);
				if (context == context.getApplicationContext()) {
					cvoaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(cvoaIntent);
			}
		});
		task.execute(Uri.parse(videoURL));
	}

	/*
	 * moveToMarket opens the given URI in a viewing activity.
	 */
	public void moveToMarket(Context context, String itemId) {
		// ACTION_VIEW with no target class lets the system pick the app that handles the URI's
		// scheme.
		Intent browseIntent = new Intent(Intent.ACTION_VIEW);
		browseIntent.setData(Uri.parse(itemId));
		// Always a new task, so any context type works.
		browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browseIntent);
	}
}
