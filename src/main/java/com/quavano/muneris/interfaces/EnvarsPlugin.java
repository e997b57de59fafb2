package com.quavano.muneris.interfaces;

/**
 * A plugin that fetches the envars from the server.
 */
public interface EnvarsPlugin {

	void getEnvars();
}
