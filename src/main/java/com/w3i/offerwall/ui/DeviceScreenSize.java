package com.w3i.offerwall.ui;

/**
 * The measures of the device screen, filled in by DensityManager.getDeviceScreenSize. The layouts
 * pick their sizes from the diagonal through ScreenDependendSize.
 */
public class DeviceScreenSize {
	private int heightPixels = 0;
	private int widthPixels = 0;
	private float widthInches = 0;
	private float heightInches = 0;
	private float diagonalInches = 0;
	private float density = 0;

	public float getDiagonalInches() {
		return diagonalInches;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void setDiagonalInches(float diagonalInches) {
		this.diagonalInches = diagonalInches;
	}

	public void setHeightInches(float heightInches) {
		this.heightInches = heightInches;
	}

	public void setHeightPixels(int heightPixels) {
		this.heightPixels = heightPixels;
	}

	public void setWidthInches(float widthInches) {
		this.widthInches = widthInches;
	}

	public void setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
	}
}
