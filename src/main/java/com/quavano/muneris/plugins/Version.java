/*
 * Asks the server for the current app version and, when a version comes back, tells the optional
 * delegate and shows an update dialog that can open the app's store page. Dialog titles and texts
 * come from the plugin's configured variables, choosing critical or normal keys by whether the
 * response carries a critical flag. Failed requests are re-sent through the same callback object,
 * so its retry counter persists across attempts.
 */
package com.quavano.muneris.plugins;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.RequestDelegate;
import com.quavano.muneris.interfaces.VariableProvider;
import com.quavano.muneris.interfaces.VersionDelegate;
import com.quavano.muneris.interfaces.VersionPlugin;
import com.quavano.muneris.json.JSONObject;

import org.apache.http.HttpResponse;

public class Version implements Plugin, VersionPlugin  {
	/**
	 * Set by initialize and reconfigure; must be set before a response with a version arrives,
	 * since the dialog texts are read from it then.
	 */
	private VariableProvider envars;
	public Version() {}
	
	/**
	 * One instance per check; it is re-submitted as the delegate on retry, so retries counts down
	 * across the whole check.
	 */
	class VersionRequestCallback implements RequestDelegate {
		int retries = 5;
		VersionDelegate cb=null;
		public VersionRequestCallback(VersionDelegate cb) {
			this.cb=cb;
		}
		public void requestComplete(HttpResponse response, JSONObject dataResult, JSONObject nativeData) {
			String version;
			Manager.log("Version check successful.");
			// Version stays null when there is no data or no ver key, and both cases mean no
			// update.
			if (dataResult != null){
				version = (String)dataResult.opt("ver");
			} else version = null;
			if (version == null) {
				Manager.log("No update available.");
				if ( cb != null ) {
					cb.noUpdateAvailable();
				}
			} else {				
				Manager.log("Update available, version: "+version);
				// Only the key's presence matters: a critical entry marks the update critical
				// whatever its value.
				final boolean critical = dataResult.has("critical");
				final String dialogText;
				if (critical)  dialogText = (String)envars.get("criticalMessage");
				else           dialogText = (String)envars.get("message");
				
				final String dialogTitle;
				if (critical)  dialogTitle = (String)envars.get("criticalTitle"); 
				else           dialogTitle = (String)envars.get("title");
				// The delegate is informed first, but the dialog is shown in both cases, also when
				// no delegate was given.
				if ( cb != null ) {
					if ( critical ) cb.criticalUpdateAvailable(dialogTitle, dialogText);
					else cb.updateAvailable(dialogTitle, dialogText);
				}

				class MessageDisplayer implements Runnable {
					
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getContext());
	
						// Define the dialog behaviour:
						// 1. define the title text:
						builder.setTitle(dialogTitle);
						
						// 2. define dialog message
						builder.setMessage(dialogText);
	
						// 3. build the listeners:
						class ButtonListener implements DialogInterface.OnClickListener {
							/**
							 * True only for the Update Now button; Cancel just dismisses the
							 * dialog.
							 */
							boolean opensStore;
							public ButtonListener(boolean opensStore) { this.opensStore = opensStore; }
							public void onClick(DialogInterface dialog, int arg1) {
								if (opensStore) {
									// Opens the store details page for this app's bundle id
									// through a market view intent.
									Manager.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id=" + Manager.getBundleId())));
								}
							}
						}
						
						// 3.5 assign buttons and listeners
						builder.setPositiveButton("Update Now", new ButtonListener(true));
						// A critical update gets no Cancel button and cannot be dismissed with
						// back, so Update Now is the only way out.
						if (!critical) {
							// User is allowed to cancel the dialog
							builder.setNegativeButton("Cancel", new ButtonListener(false));
							builder.setCancelable(true);
						} else {
							// End user is not allowed to cancel the dialog
							builder.setCancelable(false);
						}
												
						// build the dialog
						AlertDialog dialog = builder.create();
						
						// 4. show it!
						dialog.show();
					}
					
				}

				// The dialog is built and shown on the UI thread because this callback may run on
				// another thread.
				Manager.getContext().runOnUiThread(new MessageDisplayer());

				}
		}
		public void requestError(HttpResponse result) {
			// With retries starting at 5 and checked before decrementing, the request is re-sent
			// at counts 5 down to 0, six times in all.
			if (retries >= 0) {
				Manager.log("Retrying version check...");
				Manager.request("checkAppVersion", this );
				retries--;
			}
			Manager.logError("Unable to check application version");

		}
	}
	
	public void checkVersion(VersionDelegate delegate) {
		VersionRequestCallback cb = new VersionRequestCallback(delegate);
		Manager.request("checkAppVersion", cb);
	}
	public void initialize( VariableProvider envars) {
		this.envars = envars;
		// A null delegate means the startup check reports only through the dialog.
		checkVersion(null);
	}

	public void reconfigure(VariableProvider envars) {
		// Reconfigure only swaps the texts used by later checks; it does not start a new one.
		this.envars = envars;
	}

}
