package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's ad sizes: the standard banner of 320x50.
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
