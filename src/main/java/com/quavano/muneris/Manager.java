package com.quavano.muneris;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quavano.muneris.interfaces.AnalyticsPlugin;
import com.quavano.muneris.interfaces.BannerAdsDelegate;
import com.quavano.muneris.interfaces.BannerAdsPlugin;
import com.quavano.muneris.interfaces.EnvarsPlugin;
import com.quavano.muneris.interfaces.MessageDelegate;
import com.quavano.muneris.interfaces.MessagePlugin;
import com.quavano.muneris.interfaces.OfferWallPlugin;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.RequestDelegate;
import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.interfaces.TakeoverPlugin;
import com.quavano.muneris.interfaces.VariableProvider;
import com.quavano.muneris.interfaces.VersionDelegate;
import com.quavano.muneris.interfaces.VersionPlugin;
import com.quavano.muneris.json.JSONObject;
import com.quavano.muneris.json.JSONTokener;
import com.quavano.muneris.plugins.Admob;
import com.quavano.muneris.plugins.Analytics;
import com.quavano.muneris.plugins.Chartboost;
import com.quavano.muneris.plugins.Envars;
import com.quavano.muneris.plugins.Flurry;
import com.quavano.muneris.plugins.Inbox;
import com.quavano.muneris.plugins.Mopub;
import com.quavano.muneris.plugins.Moreapps;
import com.quavano.muneris.plugins.Offers;
import com.quavano.muneris.plugins.Tapjoy;
import com.quavano.muneris.plugins.Version;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Muneris Manager
 * 
 * Main access point for Muneris core functionality. This manages
 * the environmental variables from the server and any plugins.
 *
 */
public class Manager {
	
	/**
	 * Set by initialize. File access, resource loading and posting callbacks to the UI thread all
	 * go through it, so nothing here works before initialize has run.
	 */
	static Activity appContext;
	static String version = "2.0.0";
	static List<Plugin> plugins = new ArrayList<Plugin>();
	static VariableProvider dataProvider = null;
	static JSONObject envars = null;
	static String envarsPath = "envars.json";
	/**
	 * Path segment of the request URL. initialize replaces it with "test" when debug is set.
	 */
	static String commandNamespace = "animoca";
	static String applicationVersion = "";
	public static String munerisURL = "https://service.example/api/";
	static String authenticationPassword = "";
	static String bundleId = "";
	
	static String resourceFile = "envars.json";
	
	static Timer timer = new Timer();
	/**
	 * Delay in milliseconds before the one envars refresh that initialize schedules.
	 */
	static long syncDelay = 250;
	
	/**
	 * Filled by request on any thread and drained by the single worker thread that initialize
	 * starts.
	 */
	static BlockingQueue<HttpRequest> httpRequests = new LinkedBlockingQueue();
	static Thread httpRequestThread = null;
	
	/**
	 * Enumerator for supported Mediation types 
	 */
	public enum MediationType {
		MEDIATION_ADS,
		MEDIATION_TAKEOVER,
	}
	
	/**
	 * Internal class
	 * 
	 * Interface to core allowing access to the stored envars
	 * amongst other things
	 */
	static class JSONProvider implements VariableProvider {
		
		/**
		 * When null, lookups read Manager.envars instead, so this provider always sees the current
		 * global variables.
		 */
		JSONObject data = null;
		
		/**
		 * Setup a JSONProvider with an optional data object
		 * 
		 * @param data
		 */
		public JSONProvider(JSONObject data) {
			this.data = data;
		}
		
		/**
		 * Default Provider
		 */
		public JSONProvider() {
			this.data = null;
		}
		
		/**
		 * Retrieve a stored value
		 * 
		 * If the key is not found null is returned.
		 * 
		 * If the data store for the JSONProvider was not set (class constructor) 
		 * then we fall back to the global stored variables.
		 * 
		 */
		public Object get(String key) {
			
			Object o;
			
			if (this.data != null) {
				o = this.data.opt(key);	
			} else {
				// Requires Manager.envars to be set. initialize loads it before creating the
				// default provider.
				o = Manager.envars.opt(key);
			}
			
			return o;
		}

		/**
		 * Update the currently stored values.
		 * 
		 * This will also try to persist the data to file.
		 */
		@Override
		public void update(JSONObject envars) {
			// After an update this provider reads its own data rather than falling through to the
			// globals.
			this.data = envars;
			Manager.envars = envars;
			// Try to write out data to file
			Manager.saveVariables();
		}
		
	}
	
	/**
	 * Parameters used to initialize the manager
	 * 
	 */
	public static class InitializeInfo {
		public Activity activity;
		public String appKey;
		public String appVersion;
		public String packageName;
		public boolean debug = false;
	}

	/**
	 * Computes the base 64 encoded string of the input string.
	 * 
	 * @param text
	 * @return
	 */
	private static String base64Encode(String text) {
		// getBytes uses the platform default charset.
		return Base64.encodeBytes(text.getBytes());
	}

	/**
	 * Check the currently running application version against 
	 * version checking plugins. This calls back with a defined 
	 * version requirement type.
	 * 
	 * @param delegate
	 */
	public static void checkAppVersion(VersionDelegate delegate) {
		
		/* Ask all version plugins to check the version */
		for(Plugin p : Manager.plugins) {
			if (p instanceof VersionPlugin) {
				VersionPlugin vp = (VersionPlugin) p;
				vp.checkVersion(delegate);
			}
		}
				
	}

	/**
	 * Close all visible banner ads from supported plugins
	 */
	public static void closeBannerAds() {
		/* Ensure that all banner ad plugins close their ads */
		for(Plugin p : Manager.plugins) {
			if (p instanceof BannerAdsPlugin) {
				BannerAdsPlugin bp = (BannerAdsPlugin) p;
				bp.closeAds();
			}
		}
	}

	/**
	 * Retrieve the last set application version
	 * 
	 * @return applicationVersion
	 */
	public static String getApplicationVersion() {
		return Manager.applicationVersion;
	}

	/**
	 * Retrieve the bundle Id
	 * 
	 * @return bundleId
	 */
	public static String getBundleId() {
		return Manager.bundleId;
	}

	/**
	 * Retrieve the application C{Context} which relates to the current
	 * C{Activity} within the current running application.
	 *  
	 * 
	 * @return C{Context}
	 */
	public static Activity getContext() {
		return Manager.appContext;
	}

	/**
	 * Retrieve an updated definitive copy of the available
	 * system environmental variables from the server.
	 * 
	 */
	public static void getEnvars() {
		for(Plugin p : Manager.plugins) {
			if (p instanceof EnvarsPlugin) {
				EnvarsPlugin ep = (EnvarsPlugin) p;
				ep.getEnvars();
			}
		}
	}

	/**
	 * Retrieves a raw resource identifier (for envars).
	 * 
	 * This is used when our library is embedded in a third party
	 * application. It provides a location to hold environment variables 
	 * that relate to the application.
	 * 
	 * @param name
	 * @return
	 */
	private static int getEnvarsId(String name) {
		// Resource names cannot contain dots or capitals, so "a.b.C" is looked up by reflection as
		// field a_b_c of the app's R.raw class.
		String variable = name.replace('.', '_').toLowerCase();
		String packageName = Manager.appContext.getPackageName();
		try {
			Class c = appContext.getClassLoader().loadClass(packageName + ".R$raw");
			return c.getField(variable).getInt(null);			
		} catch (Exception e) {
			// Any lookup failure, such as a missing class or field, is reported as this same
			// exception.
			throw new IllegalArgumentException("Invalid envars name: " + name);	// Throw exception
		}
	}
	
	/**
	 * Retrieve any pending messages using a valid context.
	 * 
	 * 
	 * @param options
	 * @param cb
	 */
	public static void getMessages(MessagePlugin.GetMessageOptions options, MessageDelegate cb) {
		
		// The same request object goes to every message plugin. Plugins that call pending() finish
		// later through completed(), which posts the delegate to the UI thread.
		MessageRequestImpl r = new MessageRequestImpl(cb, options);
		
		for (Plugin p : Manager.plugins) {
			if (p instanceof MessagePlugin) {
				MessagePlugin mPlugin = (MessagePlugin) p;
				mPlugin.requestMessages(r);
			}
		}
		
		// If no plugin registered as pending, the delegate is called here, synchronously on the
		// caller's thread.
		if(r.isCompleted()) {
			r.callDelegate();
		}
		 	
	}

	/**
	 * Access system to retrieve the total number of pending
	 * offers available for users to complete.
	 * 
	 * This is an aggregation of a number of values from each
	 * of the supported offer based services.
	 * 
	 * @return count
	 */
	public static int getOfferCount() {
		// Stays zero when no offer wall plugin is registered.
		int count = 0;
		
		for(Plugin p : Manager.plugins) {
			if (p instanceof OfferWallPlugin) {
				OfferWallPlugin op = (OfferWallPlugin) p;
				count += op.getOfferCount();
			}
		}
		
		return count;
	}

	/**
	 * Retrieve a handle to a plugin based on the supplied plugin name.
	 * 
	 * @param pluginName
	 * @return plugin
	 */
	private static Plugin getPlugin(String pluginName) {
		// Matches against the class simple name by capitalising only the first letter, so "admob"
		// and "ADMOB" both become "Admob". An empty name throws from substring.
		String firstLetter = pluginName.substring(0,1).toUpperCase();
		String pluginClass =  firstLetter + pluginName.toLowerCase().substring(1);
		
		for(Plugin p : Manager.plugins) {
			if (p.getClass().getSimpleName().equals(pluginClass)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Retrieve the variables associated with a plugin. This processes the
	 * stored envars to find a subset of variables.
	 * 
	 * If there is no top level entry for the plugin, the "muneris" entry
	 * (or its "plugins" section) is searched instead. If nothing is found
	 * we fall back to using general system envars.
	 * 
	 * @param lowerPluginName
	 * @return variableprovider
	 */
	private static VariableProvider getPluginConfig(String lowerPluginName) {
		
		// Plugin class names are capitalised but envars keys are lowercase, so "Admob" is looked
		// up as "admob".
		lowerPluginName = lowerPluginName.toLowerCase();
		
		// Needs dataProvider to be set. initialize creates it before initialising the plugins for
		// this reason.
		JSONObject config = (JSONObject) Manager.dataProvider.get(lowerPluginName);

		/* Try to use general config */
		if (config == null) {
			// A wrong type or missing key in this lookup is swallowed, and the null check below
			// decides.
			try {
				config = (JSONObject)Manager.dataProvider.get("muneris");

				if (config != null && config.has("plugins")) {

					config = (JSONObject)config.get("plugins");

					if (config.has(lowerPluginName)) {
						config = (JSONObject)config.get(lowerPluginName);
					} else {
						config = null;
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * If the value is still null (or not set) then remove the data pointer
		 * to allow use of general envars
		 */
		if (config == null) {
			// Without a dedicated section, the plugin reads the global envars directly.
			return Manager.dataProvider;
		}

		return new JSONProvider(config);
	}
	
	/**
	 * Retrieve variable from the internal Variable Provider
	 * 
	 * @param name
	 * @return
	 */
	public static Object getVariable(String name) {
		return Manager.dataProvider.get(name);
	}

	/**
	 * Return the current API version being used. This is dependent
	 * on other versions in the chain.
	 * 
	 * @return String
	 */
	public static String getVersion() {
		return Manager.version;
	}
	
	/**
	 * 
	 * HTTP Request Threaded task Runner
	 *
	 */
	static class ThreadTaskProcessor implements Runnable {

		private ThreadTaskProcessor() {
		}

		@Override
		public void run() {

			/* Hands a finished request back to its delegate on the UI thread */
			class CompleteRequestTask implements Runnable {
				private final HttpRequest request;

				CompleteRequestTask(HttpRequest request) {
					this.request = request;
				}

				@Override
				public void run() {
					this.request.synchronize();
				}
			}

			// Process incoming Runnable tasks
			while (true) {

				try {
					// poll returns null after a day with no work and the loop simply waits again.
					// This thread never exits.
					HttpRequest r = Manager.httpRequests.poll(1, TimeUnit.DAYS);

					if (r != null) {
						// Run the task
						log("Running task " + r);
						try {
							// The network call runs on this worker thread. Only the delegate
							// callback is moved to the UI thread.
							r.run();
							Manager.appContext.runOnUiThread(new CompleteRequestTask(r));
						} catch (Exception e) {
							// A failing request is logged, and the loop continues with the next
							// one.
							Manager.logError(e.toString());
						}
					}

				} catch (Exception e) {
					Manager.logError(e.toString());
				}
			}
		}
	}
	
	/**
	 * HTTPRequest Class
	 * 
	 * Wraps a queued HTTP request together with its delegate.
	 *
	 */
	static class HttpRequest {
		
		private HttpPost post = null;
		private RequestDelegate delegate = null;
		private HttpResponse response = null;
		private JSONObject responseData;
		
		public HttpRequest(HttpPost post, RequestDelegate delegate) {
			this.post = post;
			this.delegate = delegate;
		}
		
		/**
		 * Blocks on the network, so it is only called from the worker thread.
		 */
		public void run() {
			HttpClient c = new DefaultHttpClient();

			try {				
				this.response = c.execute(this.post);
				
				// Only a 200 reply is parsed. Any other status leaves responseData unset, and
				// synchronize reports an error.
				if (this.response.getStatusLine().getStatusCode()  == java.net.HttpURLConnection.HTTP_OK) {					
					BufferedReader reader = new BufferedReader(new InputStreamReader(this.response.getEntity().getContent()));				
					// Only the first line of the body is read, so the reply must be single-line
					// JSON carrying "params" and "header".
					this.responseData = new JSONObject(new JSONTokener(reader.readLine())); // Read incoming JSON data					
				}

			} catch (Exception e) {						
				Manager.logError(e.toString());
				// A null response sends synchronize down the requestError path, and the delegate
				// receives null.
				this.response = null;
			}	
					
		}
		
		
		/**
		 * Runs on the UI thread. Delegate exceptions are logged so they cannot reach the UI loop.
		 */
		public void synchronize() {
			
			// Uses the same status test as run, so responseData is only read when run has parsed
			// it.
			if (this.response != null && this.response.getStatusLine().getStatusCode() == java.net.HttpURLConnection.HTTP_OK) {				
				
				// Perform delegate callback
				try {													
					this.delegate.requestComplete(this.response, (JSONObject)this.responseData.opt("params"), (JSONObject)this.responseData.opt("header"));
				} catch (Exception e) {
					Manager.logError(e.toString());
				}
				
			} else {
				
				try {
					this.delegate.requestError(this.response);
				} catch (Exception e) {
					Manager.logError(e.toString());
				}
				
			}
			
		}
		
	}

	/**
	 * Initiate the core based on an initialization object
	 * 
	 * The built-in plugins are created and configured from the loaded variables
	 * 
	 * @param info
	 */
	public static void initialize(InitializeInfo info) {
		
		Manager.appContext = info.activity;
		// request sends bundleId and this key as the Basic auth credentials.
		Manager.authenticationPassword = info.appKey;
		Manager.applicationVersion = info.appVersion;
		Manager.bundleId = info.packageName;
		
		/* Setup http request queue */
		Manager.httpRequestThread = new Thread(new ThreadTaskProcessor());
		// Each call starts another worker thread and appends another set of plugins to the static
		// list.
		Manager.httpRequestThread.start();
		

		if (info.debug) {
			Manager.commandNamespace = "test";
		}
		
		Manager.log("INITIALIZATION BEGIN");
		
		Manager.log("Loading envars config file resource: " + info.packageName);

		// Populate envars from  JSON Resource
		try {
			
			String packageName = info.packageName;

			// Open PackageName Envar
			int resourceId = getEnvarsId(packageName);
			// The bundled resource is required. Any failure to find or parse it aborts
			// initialisation with IllegalArgumentException.
			BufferedInputStream instream = new BufferedInputStream(info.activity.getResources().openRawResource(resourceId));
			byte[] data = new byte[instream.available()]; 
			instream.read(data);
			instream.close();
			
			Manager.envars = new JSONObject(new JSONTokener(new String(data)));
		}  catch (Exception e) {
			Manager.logError(e.toString());
			throw new IllegalArgumentException("Unable to load envars config file.");	// Throw exception
		}
		
		// Must follow the resource load. loadVariables copies the saved file into the existing
		// envars object, and keeps the resource values when no file exists or it fails to parse.
		Manager.loadVariables();
		
		// Setup system data provider
		Manager.dataProvider = new JSONProvider();
		
		// Initialize the system plugins
		Manager.plugins.add(new Envars());
		Manager.plugins.add(new Analytics());
		Manager.plugins.add(new Version());
		Manager.plugins.add(new Inbox());
		Manager.plugins.add(new Offers());
		Manager.plugins.add(new Moreapps());
		Manager.plugins.add(new Admob());
		Manager.plugins.add(new Mopub());
		Manager.plugins.add(new Chartboost());
		// Enable support for Flurry services
		Manager.plugins.add(new Flurry());
		// Enable support for Tapjoy services
		Manager.plugins.add(new Tapjoy());
		Manager.plugins.add(new com.quavano.muneris.plugins.Adcolony());
		
		// Initialize the plugins based on the provided envars
		for(Plugin p : Manager.plugins) {
			
			String pluginName = p.getClass().getSimpleName();
			
			Manager.log("Initializing plugin " + pluginName);
			
			// Exceptions from a plugin here are not caught and abort initialize, unlike in
			// reconfigurePlugins.
			p.initialize(Manager.getPluginConfig(pluginName));
		}
		
		/* Refreshes the envars from the server */
		class SynchronizeTask extends TimerTask {
			/**
			 * Runs once on the Timer thread, syncDelay ms after initialisation, not on the UI
			 * thread.
			 */
			@Override
			public void run() {
				Manager.getEnvars();
			}
		}
		
		/**
		 * Schedule the timer to synchronize our copy of variables
		 */
		Manager.timer.schedule(new SynchronizeTask(), Manager.syncDelay);
		
		Manager.log("INITIALIZATION COMPLETE");
	}



	/**
	 * The shorter overloads pass null for the delegate and the blacklist.
	 */
	public static void loadBannerAds(String name, BannerAdsPlugin.BannerAdOptions options) {
		Manager.loadBannerAds(name, options, null, null);

	}

	public static void loadBannerAds(String name, BannerAdsPlugin.BannerAdOptions options,
			BannerAdsDelegate delegate) {
		Manager.loadBannerAds(name, options, delegate, null);

	}

	/**
	 * Picks a service for zone name by weighted mediation and asks it to load ads. Throws
	 * IllegalStateException when no service is chosen or the chosen name has no matching
	 * BannerAdsPlugin.
	 */
	public static void loadBannerAds(String name, BannerAdsPlugin.BannerAdOptions options,
			BannerAdsDelegate delegate, List<String> blacklist) {

		/* Perform Mediation */
		String serviceToUse = Manager.performMediation(MediationType.MEDIATION_ADS, name, blacklist);


		if (serviceToUse != null) {

			Manager.log("Loading Banner Ads from " + serviceToUse);

			Plugin p = Manager.getPlugin(serviceToUse);

			if (p == null) {
				throw new IllegalStateException("Unable to find BannerAd plugin: " + serviceToUse);
			} else if (!(p instanceof BannerAdsPlugin)) {
				throw new IllegalStateException("Plugin does not implement BannerAds interface: " + serviceToUse);
			}

			// A delegate that is already a PendingBannerAdRequest is treated as a retry. It is
			// told of the newly chosen plugin instead of being wrapped again.
			if (!(delegate instanceof PendingBannerAdRequest)) {
				delegate = new PendingBannerAdRequest((BannerAdsPlugin)p, options, delegate, name);
			} else {
				((PendingBannerAdRequest)delegate).nextAttempt((BannerAdsPlugin)p);
			}

			/* Try to load ad */
			((BannerAdsPlugin)p).loadAds(options, delegate);

		} else {
			throw new IllegalStateException("Unable to perform Ad mediation for zone: " + name);
		}

	}

	public static void loadTakeover(String name, TakeoverDelegate delegate) {

		Manager.loadTakeover(name, delegate, null);
	}

	/**
	 * Same flow as loadBannerAds, but for takeovers. Blacklisted service names are left out of
	 * mediation.
	 */
	public static void loadTakeover(String name, TakeoverDelegate delegate,
			List<String> blacklist) {

		/* Perform Mediation */
		String serviceToUse = Manager.performMediation(MediationType.MEDIATION_TAKEOVER, name, blacklist);

		if (serviceToUse != null) {

			Manager.log("Loading Takeover from " + serviceToUse);

			Plugin p = Manager.getPlugin(serviceToUse);

			if (p == null) {
				throw new IllegalStateException("Unable to find Takeover plugin: " + serviceToUse);
			} else if (!(p instanceof TakeoverPlugin)) {
				throw new IllegalStateException("Plugin does not implement Takeover interface: " + serviceToUse);
			}
			
			if (!(delegate instanceof PendingTakeoverRequest)) {
				delegate = new PendingTakeoverRequest((TakeoverPlugin)p, delegate, name);
			} else {
				((PendingTakeoverRequest)delegate).nextAttempt((TakeoverPlugin)p);
			}
			
			/* Try to load takeover */
			((TakeoverPlugin)p).loadTakeover(name, delegate);

		} else {
			throw new IllegalStateException("Unable to perform Takeover mediation for zone: " + name);
		}

	}

	/**
	 * Attempt to load the persisted version of the envar file from disk.
	 * 
	 * If there is no persisted file then the default environment variables (from the resource)
	 * is used.
	 * 
	 * @return
	 */
	public static boolean loadVariables() {
		
		Manager.log("Loading envars copy from: " + Manager.envarsPath);
		
		try {
			// Throws when no copy has been saved yet. That case is logged and returns false.
			FileInputStream instream = Manager.appContext.openFileInput(Manager.envarsPath);
			
			byte[] data = new byte[instream.available()];
			
			BufferedInputStream buf = new BufferedInputStream(instream);
			buf.read(data);
			buf.close();
			
			String loadedData = new String(data);
			
			Manager.log("LOADING DATA: " + loadedData);
			
			// Replace envars with the loaded values
				
			JSONObject tmpEnvars = new JSONObject(new JSONTokener(loadedData));

			// Cleared and refilled in place rather than replaced, so every holder of the envars
			// object sees the loaded values.
			Manager.envars.clear();
			
			
			for(Map.Entry<String, Object> entry:tmpEnvars.getMap().entrySet()) {
				Manager.envars.put(entry.getKey(), entry.getValue());
			}
			
		} catch (Exception e) {
			Manager.logError(e.toString());
			return false;
		}
		
		return true;
	}

	public static void log(String string) {
		Log.i("MUNERIS", string);
		
	}

	/**
	 * Log event end
	 * 
	 * @param event
	 */
	public static void logEndEvent(String event) {
		// Passes an empty map so plugins never receive null params.
		Manager.logEndEvent(event, new HashMap<String, Object>());

	}

	/**
	 * Log event end
	 * 
	 * @param event
	 * @param params
	 */
	public static void logEndEvent(String event, Map<String, Object> params) {
		for(Plugin p : Manager.plugins) {
			if (p instanceof AnalyticsPlugin) {
				AnalyticsPlugin ap = (AnalyticsPlugin) p;
				ap.logEndEvent(event, params);
			}
		}
	}

	public static void logError(String string) {
		Log.e("MUNERIS", string);
		
	}

	/**
	 * Log an event
	 * 
	 * @param event
	 */
	public static void logEvent(String event) {
		Manager.logEvent(event, new HashMap<String, Object>());
	}

	/**
	 * Log an event with parameters
	 * 
	 * @param event
	 * @param params
	 */
	public static void logEvent(String event, Map<String, Object> params) {
		for(Plugin p : Manager.plugins) {
			if (p instanceof AnalyticsPlugin) {
				AnalyticsPlugin ap = (AnalyticsPlugin) p;
				ap.logEvent(event, params);
			}
		}
	}

	/**
	 * Log an event start
	 * 
	 * @param event
	 */
	public static void logStartEvent(String event) {
		Manager.logStartEvent(event, new HashMap<String, Object>());
	}

	/**
	 * Log an event start with parameters
	 * 
	 * @param event
	 * @param params
	 */
	public static void logStartEvent(String event, Map<String, Object> params) {
		for(Plugin p : Manager.plugins) {
			if (p instanceof AnalyticsPlugin) {
				AnalyticsPlugin ap = (AnalyticsPlugin) p;
				ap.logStartEvent(event, params);
			}
		}
	}

	/**
	 * Perform mediation work load algorithm
	 * 
	 * @param type
	 * @param name
	 * @param blacklist
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static String performMediation(MediationType type, String name, List<String> blacklist) {
		/**
		 * Load mediation data "mediation" variable
		 * 
		 * ads | takeovers
		 * .  ZONE
		 * .    SERVICE_NAME : WEIGHT
		 */
		VariableProvider mediation = Manager.getPluginConfig("mediation");

		if (mediation == null) {
			Manager.logError("No mediation data available");
			return null;	/* No variable found */
		} else {
			/* Load Type */
			JSONObject typeData = (JSONObject)mediation.get((type == MediationType.MEDIATION_TAKEOVER) ? "takeovers" : "ads");

			if (typeData == null) {
				Manager.logError("No mediation type data available: " + type);
				return null;	/* No variable found for type */
			} else {
				JSONObject zoneData = null;

				// A zone missing from the data returns null, which the callers turn into an
				// IllegalStateException.
				if (typeData.has(name)) {
					try {
						zoneData = (JSONObject)typeData.get(name);
					} catch (Exception e) {}

					/* If there is no data for the type then we just don't advertise */
					if (zoneData == null || zoneData.getMap().size() == 0) {
						Manager.logError("No mediation entries available");
						return null;
					} else {

						/* Sum the weights of all usable entries */
						float total = 0;

						for (Map.Entry<String, Object> entry: zoneData.getMap().entrySet()) {

							/* Check to see if the entry exists in the blacklist then ignore it from calculations */
							if (blacklist != null && blacklist.contains(entry.getKey().toLowerCase())) {
								continue;	
							}

							// Weights must be integers. Any other value type throws
							// ClassCastException out of mediation.
							total += (Integer)entry.getValue();

						}

						List<String> available = new ArrayList<String>();

						for (Map.Entry<String, Object> entry: zoneData.getMap().entrySet()) {

							/* Check to see if the entry exists in the blacklist then ignore it from calculations */
							if (blacklist != null && blacklist.contains(entry.getKey().toLowerCase())) {
								continue;	
							}

							/* Calculate relative count value */
							int count = (int)((((Integer)entry.getValue()) / total) * total);		// Populate this many instances

							/* Populate the instances */
							for (int c = 0; c < count; ++c) {
								// Names are stored lowercase. getPlugin capitalises them again to
								// find the class.
								available.add(entry.getKey().toLowerCase());
							}

						}

						/* Return a random entry */
						if (available.isEmpty()) {
							// Also reached when every entry is blacklisted or every weight is
							// zero.
							throw new IllegalStateException("No services available to mediate from");
						} else {
							float randnum = new Random(System.currentTimeMillis()).nextFloat();			// Ensure the seeded value is different

							// nextFloat lies in [0,1), so the index stays below size.
							return available.get((int)(randnum * available.size()));		// Return service name
						}

					}

				} else {
					Manager.logError("No mediation zone available: " + name);
					return null;
				}
			}
		}	

	}

	/**
	 * 
	 * Reconfigure all plugins with their newly set data from 
	 * environment variables.
	 */
	public static void reconfigurePlugins() {
		
		// Reinitialize the plugins based on the provided envars
				for(Plugin p : Manager.plugins) {
					
					String pluginName = p.getClass().getSimpleName();
					
					Manager.log("Reconfiguring plugin " + pluginName);
					
					try {
						// Each failure is logged on its own, so the remaining plugins are still
						// reconfigured.
						p.reconfigure(Manager.getPluginConfig(pluginName));
					} catch (Exception e) {
						Manager.logError(e.toString());
					}
				}

	}

	/**
	 * 
	 * Make a request to the current application defined Muneris service.
	 * Then on reply the delegate will be called in the UI thread.
	 * 
	 * 
	 * @param command
	 * @param delegate
	 */
	public static void request(String command, RequestDelegate delegate) {
		Manager.request(command, new HashMap<String, Object>(), delegate);
		
	}

	/**
	 * Perform an asyncronous request to the server
	 * 
	 * @param command
	 * @param variables
	 * @param delegate
	 */
	public static void request(String command, Map<String, Object> variables, RequestDelegate delegate) {
				
		// Debug mode changes only the namespace segment, so "animoca/commands/" becomes
		// "test/commands/".
		String commandURL = Manager.munerisURL+ Manager.commandNamespace + "/commands/";
		try {
							
			HttpPost post = new HttpPost(commandURL);			
					
			Map<String, Object> packet = new HashMap<String, Object>();
			packet.put("method", command);
			packet.put("api", Manager.version);
			packet.put("header", new JSONObject(JSONHeader.buildHeader()));
			
			if (variables != null) {			
				// The "params" member is left out entirely when variables is null.
				packet.put("params", variables);					
			}
			
			String jsonData =  JSONObject.valueToString(packet);
			
			Manager.log("POST data is: " + jsonData);
			
			String authInfo = (Manager.getBundleId() + ":" + Manager.authenticationPassword);
			// HTTP Basic credentials are bundleId and appKey joined by a colon, then Base64
			// encoded.
			String authorization = "Basic " + base64Encode(authInfo);
						
			StringEntity body = new StringEntity(jsonData, "UTF-8");
			
			post.setEntity(body);
			post.setHeader("Authorization", authorization);
			post.setHeader("Content-Type", "application/json");
			
			Manager.log("Making request to: " + commandURL);
			// Only queues the request and returns. The delegate is called later on the UI thread.
			Manager.httpRequests.add(new HttpRequest(post, delegate));
			
		} catch (Exception e) {
					Manager.logError(e.toString());
					try {
						// A failure while building the request reports requestError(null)
						// immediately, on the caller's thread.
						delegate.requestError(null);
					}catch (Exception e2) {
						Manager.logError(e2.toString());
					}
		}
						
		
	}

	/**
	 * Persist a copy of the environment variables to a file so they can be reused
	 * first time in future.
	 * 
	 * @return
	 */
	public static boolean saveVariables() {

		Manager.log("Saving envar copy to: " + Manager.envarsPath);

		// Requires envars to be loaded. The whole object is rewritten each time.
		String data =  Manager.envars.toString();
		Manager.log("Built output string: " + data);

		try {

			// MODE_PRIVATE replaces any earlier copy and keeps the file private to the app.
			FileOutputStream outstream = Manager.appContext.openFileOutput(Manager.envarsPath, Context.MODE_PRIVATE);

			outstream.write(data.getBytes());
			outstream.flush();
			outstream.close();

		} catch (Exception e) {

			Manager.logError(e.toString());

			return false; // Or file not found for example
		}

		return true;
	}

	/**
	 * Set the delay before the envars are synchronized.
	 * 
	 * @param delay
	 */
	public static void setSynchronizationRate(long delay) {
		// Only read when initialize schedules the refresh, so it must be set before initialize.
		Manager.syncDelay = delay;
	}

	/**
	 * Open a service which can present one or more offer system. The underlying
	 * supported offer services are selected only for presentation.
	 * 
	 * 
	 */
	public static void showOfferWall(TakeoverDelegate delegate) {

		/* Ensure that all plugins perform Offerwall presentation */
		for(Plugin p : Manager.plugins) {
			if (p instanceof OfferWallPlugin) {
				OfferWallPlugin op = (OfferWallPlugin) p;
				// Every offer wall plugin is shown and receives the same delegate.
				op.showOfferWall(delegate);
			}
		}

		
	}

}
