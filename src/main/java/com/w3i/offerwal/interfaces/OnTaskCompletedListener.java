package com.w3i.offerwal.interfaces;

/**
 * Receives the response of a finished task, or null when it failed.
 */
public interface OnTaskCompletedListener
{
	public void onTaskCompleted(String response);
}
