package com.quavano.muneris.interfaces;

/**
 * A Muneris plugin, configured from its section of the envars.
 */
public interface Plugin {

	void initialize(VariableProvider config);

	void reconfigure(VariableProvider config);
}
