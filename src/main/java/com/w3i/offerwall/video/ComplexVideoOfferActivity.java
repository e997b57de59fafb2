/*
 * Full-screen landscape activity that plays one video offer. The video and action URLs come from
 * the launching intent's extras. Each resume opens an AsyncTaskManager session, points the
 * CustomVideoView at the video URL, wires the completion and close handlers and starts playback,
 * and each pause ends the session. When playback finishes with no reported error, the action URL
 * is requested through OfferwallConnectionManager before the activity closes; after an error it
 * just closes.
 */
package com.w3i.offerwall.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.OfferwallConnectionManager;
import com.w3i.offerwall.util.Log;
import com.w3i.offerwall.util.Unbinder;

public class ComplexVideoOfferActivity extends Activity {

	private CustomVideoView video = null;
	private String videoUrl = null;
	private String actionUrl = null;
	private CustomVideoView.OnVideoCompleted onCompletion = new CustomVideoView.OnVideoCompleted() {
		
		private boolean noErrorCheck(boolean errorOccured) {
			return !errorOccured;
			// This method returns true if there were no errors
		}
		
		@Override
		public void videoCompleted(MediaPlayer completed, boolean errorOccured) {
			Log.d("ComplexVideoOfferActivity: in OnCompletionListener()");
			if (noErrorCheck(errorOccured)) {
				OfferwallConnectionManager.httpGetAction(actionUrl); 
			}
			finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back never closes the screen here: during playback it jumps 10 seconds (10000 ms) ahead,
		// and otherwise it does nothing.
		if (video.isPlaying()) {
			video.seekTo(video.getCurrentPosition() + 10000);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoUrl = getIntent().getStringExtra("VideoURL");
		actionUrl = getIntent().getStringExtra("ActionUrl");
		
		video = new CustomVideoView(this);
		setContentView(video);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Log.d("ComplexVideoOfferActivity: VideoURL = " + videoUrl + ", ActionURL = " + actionUrl);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the view's children and pending messages before the unbinder drops the remaining
		// references.
		video.release();
		Unbinder.unbindReferences(video);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AsyncTaskManager.getInstance().endSession(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AsyncTaskManager.getInstance().createSession();
		video.setVideoSource(videoUrl);
		video.setOnCompletionListener(onCompletion);
		video.setOnCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				finish();
			}
		});
		video.start();
	}
	
}
