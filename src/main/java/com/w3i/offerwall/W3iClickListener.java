package com.w3i.offerwall;

/**
 * Told which button of a rate or upgrade dialog was pressed: true for OK, false for Cancel.
 */
public interface W3iClickListener
{
	public void onClick(boolean clicked);
}
