/*
 * Video player layout: a VideoView fills the area, and an overlay with a close button and a
 * progress bar appears on tap and hides after a timeout. A main-thread Handler drives three jobs
 * by message code: redrawing progress every 500 ms while the controls are shown and the video
 * plays, hiding the overlay, and polling the buffer percentage every 5 seconds. The error listener
 * only records that an error happened. The completion listener detaches the player's listeners,
 * releases the layout and passes that flag to the caller's OnVideoCompleted. The overlay is built
 * on the first start, so a close listener set earlier is stored and attached then.
 */
package com.w3i.offerwall.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.w3i.offerwal.interfaces.ICustomVideoView;
import com.w3i.offerwall.custom.views.LinearProgressBar;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.util.Log;

public class CustomVideoView extends RelativeLayout implements ICustomVideoView {
	
	private VideoView videoView = null;
	private Controls controls = null;
	
	/**
	 * Both in milliseconds: the progress redraw interval, which is also the delay of the first
	 * buffer poll, and the overlay auto-hide delay.
	 */
	private final int PROGRESS_UPDATE_PERIOD = 500;
	private final int CONTROLS_DEFAULT_TIMEOUT = 3000;
	
	private final int MARGIN_CONTROLS_TOP = 10;
	private final int MARGIN_CONTROLS_LEFT = 10;
	private final int MARGIN_CONTROLS_BOTTOM = 10;
	private final int MARGIN_CONTROLS_RIGHT = 10;
	
	/**
	 * Handler message codes; release removes all three so that no callback runs on a released
	 * layout.
	 */
	private final int MSG_UPDATE_PROGRESS = 0;
	private final int MSG_HIDE = 1;
	private final int MSG_UPDATE_BUFFER = 2;
	
	private boolean controlsAreDisplayed = false;
	private int buffered = 0;
	private boolean errorOccured = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS: {
				// Dropping queued redraws first keeps at most one pending, since seekTo and
				// showControls also call updateProgress and each may queue another.
				this.removeMessages(MSG_UPDATE_PROGRESS);
				updateProgress();
				break;
			}
			case MSG_HIDE: {
				hideControls();
				break;
			}
			case MSG_UPDATE_BUFFER: {
				// Stores the latest percentage for the log lines, then reschedules itself every
				// 5000 ms until release or a new start removes it.
				buffered = videoView.getBufferPercentage();
				this.sendEmptyMessageDelayed(MSG_UPDATE_BUFFER, 5000);
				break;
			}
			default:
			}
		}
	};
	
	public CustomVideoView(Context context) {
		super(context);
		setParams();
		createVideoView(context);
	}
	
	public interface OnVideoCompleted {
		void videoCompleted(MediaPlayer player, boolean errorOccured);
	}
	
	private OnVideoCompleted userSetOnCompletionListener = null;
	
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer player) {
			// Detaching every listener first keeps the player from calling back into a layout that
			// release is about to empty.
			player.setOnCompletionListener(null);
			player.setOnBufferingUpdateListener(null);
			player.setOnErrorListener(null);
			player.setOnInfoListener(null);
			player.setOnPreparedListener(null);
			player.setOnSeekCompleteListener(null);
			player.setOnVideoSizeChangedListener(null);
			Log.d("VideoLayout: buffered " + buffered);
			release();
			
			// The flag tells the caller whether onError fired at any point before completion.
			if (userSetOnCompletionListener != null) {
				userSetOnCompletionListener.videoCompleted(player, errorOccured);
			}
		}
	};
	
	private View.OnClickListener onLayoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View clicked) {
			showControls(CONTROLS_DEFAULT_TIMEOUT);
		}
	};

	private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			switch(what) {
        	case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
        		Log.d("VideoLayout: MediaPlayer server died error.");
        		break;
        	}
        	case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
        		Log.d("VideoLayout: MediaPlayer unknown error.");
        		Log.d("VideoLayout: Buffering " + buffered);
        		break;
        	}
        	default:
        	}
			// Sets the flag that the completion listener later passes on; returning false reports
			// the error as not handled by this listener.
			errorOccured = true;
			return false;
		}
	};
	
	/**
	 * Kept here because the close button may not exist yet; createControls attaches it when the
	 * overlay is built.
	 */
	private OnClickListener onClose = null;
	
	/**
	 * Overlay laid over the video with 10-pixel margins: close button at top right, and along the
	 * bottom a progress bar on a 0 to 1000 scale that updateProgress fills.
	 */
	private class Controls extends RelativeLayout {
		
		private Button close = null;
		private LinearProgressBar customProgress = null;

		public Controls(Context context) {
			super(context);
			setupLayout();
			createCloseButton(context);
			createCustomProgressBar(context);
		}
		
		private void createCloseButton(Context context) {
			LayoutParams layoutParams = null;
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			close = new Button(context);
			close.setLayoutParams(layoutParams);
			close.setBackgroundDrawable(new ImageService().getDrawableImage(getContext(), "close_button.png"));
			addView(close);
		}
		
		private void createCustomProgressBar(Context context) {
			LayoutParams layoutParams = null;
			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			customProgress = new LinearProgressBar(context);
			customProgress.setLayoutParams(layoutParams);
			customProgress.setMax(1000);
			addView(customProgress);
		}

		private void setupLayout() {
			LayoutParams layoutParams;
			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.setMargins(MARGIN_CONTROLS_LEFT, MARGIN_CONTROLS_TOP, MARGIN_CONTROLS_RIGHT, MARGIN_CONTROLS_BOTTOM);
			setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * The overlay starts invisible; the click listener on the whole layout is what makes a tap
	 * show it.
	 */
	private void createControls() {
		controls = new Controls(getContext());
		controls.setVisibility(View.INVISIBLE);		
		addView(controls);
		if (onClose != null) {
			controls.close.setOnClickListener(onClose);
		}
		setOnClickListener(onLayoutClick);
	}
	
	private void createVideoView(Context context) {
		LayoutParams layoutParams = null;
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView = new VideoView(context);
		videoView.setLayoutParams(layoutParams);
		addView(videoView);
		videoView.setZOrderOnTop(false);
		videoView.setOnErrorListener(onError);
		videoView.setOnCompletionListener(onCompletionListener);
	}
	
	/**
	 * Also stops the redraw loop, since updateProgress reschedules only while the controls are
	 * shown.
	 */
	private void hideControls() {
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		if (controls != null) {
			controls.setVisibility(View.INVISIBLE);
			controlsAreDisplayed = false;
		}
	}

	private void setParams() {
	}

	/**
	 * Marks the controls as shown before calling updateProgress, which does nothing otherwise;
	 * bringToFront puts the overlay above the VideoView. A positive timeout cancels any pending
	 * hide and schedules a new one, so each tap restarts the countdown; zero or less leaves the
	 * overlay up.
	 */
	private void showControls(long timeout) {
		if (controls != null) {
			controlsAreDisplayed = true;
			updateProgress();
			controls.setVisibility(View.VISIBLE);
			controls.bringToFront();
			
			if (timeout > 0) {
				handler.removeMessages(MSG_HIDE);
				handler.sendEmptyMessageDelayed(MSG_HIDE, CONTROLS_DEFAULT_TIMEOUT);
			}
		}
	}
	
	private void updateProgress() {
		if (controlsAreDisplayed) {
			// Scales the position to the bar's 0 to 1000 range; the long cast keeps 1000 times the
			// position from overflowing int. Example: 30000 ms of 120000 ms gives 250.
			int position = (int) (1000 * (long) videoView.getCurrentPosition() / videoView.getDuration());
			// Multiplying the 0 to 100 buffer percentage by 10 puts it on the same scale: 45%
			// gives 450.
			int bufferPos = videoView.getBufferPercentage() * 10;
			controls.customProgress.setPosition(position);
			controls.customProgress.setBufferPosition(bufferPos);
			// Redraws continue only while playing; after a pause or the end, the bar stays where
			// it was until the next tap or seek.
			if (videoView.isPlaying()) {
				handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_UPDATE_PERIOD);
			}
		}
	}
	
	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}
	
	/**
	 * Clears the overlay, the pending hide, redraw and buffer poll messages and the tap listener,
	 * then removes all children including the VideoView.
	 */
	@Override
	public void release() {	
		if (controls != null) {
			controls.close.setOnClickListener(null);
			controls.close.setBackgroundDrawable(null);
			controls.customProgress.release();
			controls.removeAllViews();
			controls = null;
		}
		
		handler.removeMessages(MSG_HIDE);
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		handler.removeMessages(MSG_UPDATE_BUFFER);
		
		setOnClickListener(null);
		
		removeAllViews();
	}
	
	@Override
	public void seekTo(int position) {
		videoView.seekTo(position);
		// Refreshes the bar at once instead of waiting for the next scheduled redraw; it draws
		// only if the controls are shown.
		updateProgress();
	}

	@Override
	public void setOnCloseListener(OnClickListener close) {
		onClose = close;
		if (controls != null) {
			controls.close.setOnClickListener(close);
		}
	}
	
	public void setOnCompletionListener(CustomVideoView.OnVideoCompleted onComplete) {
		this.userSetOnCompletionListener = onComplete;
	}

	@Override
	public void setVideoSource(String url) {
		videoView.setVideoPath(url);
	}
	
	@Override
	public void start() {
		videoView.start();
		// The overlay is built on the first start only; release sets it back to null, so a later
		// start builds a new one.
		if (controls == null) {
			createControls();
		}
		// The buffer counter restarts at 0 on each start; the first poll comes after 500 ms, and a
		// poll left from an earlier start is dropped so only one runs.
		buffered = 0;
		handler.removeMessages(MSG_UPDATE_BUFFER);
		handler.sendEmptyMessageDelayed(MSG_UPDATE_BUFFER, PROGRESS_UPDATE_PERIOD);
	}

	@Override
	public void stopPlayback() {
		videoView.stopPlayback();
		
	}
}
