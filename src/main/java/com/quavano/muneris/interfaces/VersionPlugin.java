package com.quavano.muneris.interfaces;

/**
 * A plugin that checks for a newer version of the application.
 */
public interface VersionPlugin {

	void checkVersion(VersionDelegate delegate);
}
