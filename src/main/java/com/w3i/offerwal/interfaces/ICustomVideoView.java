package com.w3i.offerwal.interfaces;

import android.view.View;

/**
 * The video view of a video offer, with its own close button.
 */
public interface ICustomVideoView
{
	public int getCurrentPosition();

	public int getDuration();

	public boolean isPlaying();

	public void release();

	public void seekTo(int position);

	public void setOnCloseListener(View.OnClickListener close);

	public void setVideoSource(String url);

	public void start();

	public void stopPlayback();
}
