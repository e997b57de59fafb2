/*
 * Downloads server-side environment variables and applies them to the plugin config. initialize
 * keeps the config and sends a getEnvars request, and EnvarsRequestComplete updates the config
 * with a non-empty envars object and then asks Manager to reconfigure the plugins. reconfigure
 * does nothing here, so a new fetch starts only from initialize or getEnvars.
 */
package com.quavano.muneris.plugins;

import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.EnvarsPlugin;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.RequestDelegate;
import com.quavano.muneris.interfaces.VariableProvider;
import com.quavano.muneris.json.JSONObject;

import org.apache.http.HttpResponse;

public class Envars implements Plugin, EnvarsPlugin {
	VariableProvider config;

	public void getEnvars() {
		requestEnvars(config);
	}

	public void requestEnvars(VariableProvider config) {
		// Each request gets its own callback, so each has its own retry count.
		Manager.request("getEnvars", new EnvarsRequestComplete(this, config));
	}

	@Override
	public void initialize(VariableProvider config) {
		this.config = config;
		requestEnvars(config);
	}

	@Override
	public void reconfigure(VariableProvider config) {
	}

	class EnvarsRequestComplete implements RequestDelegate {
		Envars plugin;
		VariableProvider config;
		/**
		 * Resends after an error, up to 3 times, for at most 4 attempts in total.
		 */
		int retries = 3;

		public EnvarsRequestComplete(Envars plugin, VariableProvider config) {
			this.plugin = plugin;
			this.config = config;
		}

		@Override
		public void requestComplete(HttpResponse response, JSONObject data, JSONObject headers) {
			Manager.log("Request for envars has completed");
			JSONObject envarsData = (JSONObject) data.opt("envars");
			// A missing or empty envars object leaves the config untouched and triggers no
			// reconfigure.
			if (envarsData == null || envarsData.size() == 0) {
				Manager.log("Envars is empty, ignoring...");
			} else {
				config.update(envarsData);
				Manager.reconfigurePlugins();
			}
		}

		@Override
		public void requestError(HttpResponse response) {
			Manager.logError("Error downloading envars: " + response.getStatusLine().toString());
			if (retries > 0) {
				retries -= 1;
				// The same callback is passed again, so the decremented count carries over to the
				// next attempt.
				Manager.request("getEnvars", this);
			}
		}
	}
}
