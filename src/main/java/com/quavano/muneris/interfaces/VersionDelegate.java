package com.quavano.muneris.interfaces;

/**
 * Hears the outcome of a version check.
 */
public interface VersionDelegate {

	void noUpdateAvailable();

	void updateAvailable(String title, String msg);

	void criticalUpdateAvailable(String title, String msg);
}
