package com.w3i.offerwall.ui;

/**
 * The offer wall's theme, handed to publishers by W3iPublisher.getThemeManager.
 */
public class ThemeManager {
	private static ThemeManager INSTANCE = null;

	private ThemeManager() {
		// do nothing
	}

	public static synchronized ThemeManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ThemeManager();
		}
		return INSTANCE;
	}
}
