package com.w3i.offerwall.ui;

/**
 * One size given for four classes of screen, from small to large. setScreensizes copies the value
 * for the device's screen into size.
 */
public class ScreenDependendSize {
	/** Diagonals in inches at which the next class of screen begins. */
	private static final float NORMAL_SCREEN = 3.5f;
	private static final float LARGE_SCREEN = 4.5f;
	private static final float XLARGE_SCREEN = 7f;

	private int[] sizes = null;

	/** The value for the device's screen; the normal-screen value until setScreensizes runs. */
	public int size;

	public ScreenDependendSize(int small, int normal, int large, int xlarge) {
		sizes = new int[] { small, normal, large, xlarge };
		size = normal;
	}

	/** Picks, for each of the given sizes, the value that fits the diagonal of the screen. */
	public static void setScreensizes(DeviceScreenSize screenSize, ScreenDependendSize... screenDependendSizes) {
		float diagonal = screenSize.getDiagonalInches();
		int index = 3;
		if (diagonal < NORMAL_SCREEN) {
			index = 0;
		} else if (diagonal < LARGE_SCREEN) {
			index = 1;
		} else if (diagonal < XLARGE_SCREEN) {
			index = 2;
		}
		for (ScreenDependendSize s : screenDependendSizes) {
			s.size = s.sizes[index];
		}
	}
}
