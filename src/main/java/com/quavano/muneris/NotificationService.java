/*
 * Keeps a static map of named, scheduled status-bar notifications, saves it as JSON in app-private
 * files, and runs an Android service that checks the map every 3 seconds on a background thread.
 * An entry is due once its triggerDelay has passed since its lastTrigger, or since the stored
 * install time if it has never fired. A due entry is flagged and posted once. The app defines the
 * set through updateNotifications and collects what fired through getFlaggedNotifications, which
 * claims or unflags those entries. onCreate loads the install time and triggers before the loop
 * starts, and nothing is posted until startService has set mainActivity.
 */
package com.quavano.muneris;


import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.quavano.muneris.json.JSONObject;
import com.quavano.muneris.json.JSONTokener;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationService extends Service {
	/**
	 * One scheduled notification. name is the map key, and its hashCode() is the status-bar id.
	 * triggerDelay and lastTrigger are milliseconds. alerted is never persisted, so a load keeps it
	 * from the entry already in memory, or starts it false.
	 */
	public static class NotificationEntry {
		public String name;
		public String title;
		public String text;
		public String ticker;
		public long triggerDelay;
		public long lastTrigger;
		public boolean repeating;
		public boolean alerted;
		public boolean flagged;
		public boolean claimed;
		
		public long getTriggerDelay() {
			return triggerDelay;
		}

		public boolean getRepeating() {
			return repeating;
		}
		
		public NotificationEntry(String name, String title, String text, String ticker, long triggerDelay, long lastTrigger, boolean repeating, boolean flagged, boolean claimed) {
			this.name = name;
			this.title = title;
			this.text = text;
			this.ticker = ticker;
			this.triggerDelay = triggerDelay;
			this.lastTrigger = lastTrigger;
			this.repeating = repeating;
			this.flagged = flagged;
			this.claimed = claimed;
		}

		public boolean getClaimed() {
			return claimed;
		}

		public boolean getFlagged() {
			return flagged;
		}

		public long getLastTrigger() {
			return lastTrigger;
		}

		public String getName() {
			return name;
		}

		public String getText() {
			return text;
		}

		public String getTicker() {
			return ticker;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Set only by startService. Its class is the activity a tapped notification opens, and while
	 * it is null raiseTrigger posts nothing.
	 */
	private static Activity mainActivity;
	public static String NOTIFICATION_JSON = "muneris_notifications.json";
	public static String DATA_JSON = "muneris_notifications_data.json";
	/**
	 * Shared between callers of the static methods and the polling thread; those that walk or
	 * change it lock on this map object.
	 */
	private static Map<String, NotificationEntry> notifications = new HashMap<String, NotificationEntry>();
	/**
	 * Start point for entries whose lastTrigger is 0, filled by loadData.
	 */
	private static long installTime = 0;
	
	/**
	 * Returns the names of flagged, unclaimed entries joined by ';', such as "a;b", or "" when
	 * there are none. A one-shot entry becomes claimed and is never reported or posted again. A
	 * repeating entry is unflagged so the loop can flag it again after another triggerDelay. Each
	 * reported notification is cancelled by the same name-hash id raiseTrigger posted it with.
	 */
	public static String getFlaggedNotifications(Context context) {
		StringBuilder buffer = new StringBuilder();
		boolean firstSet = true;
		
		NotificationManager mgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		
		synchronized (notifications) {
			for (Map.Entry<String, NotificationService.NotificationEntry> entry : notifications.entrySet()) {
				NotificationEntry notification = entry.getValue();
				if (!notification.claimed && notification.flagged) {
					if (notification.repeating) {
						notification.flagged = false;
					} else {
						notification.claimed = true;
					}
					
					if (!firstSet) {buffer.append(";");}
					buffer.append(notification.name);
					firstSet = false;
					
					mgr.cancel(notification.name.hashCode());
				}
			}
			String names = buffer.toString();
			// The file is rewritten only when at least one entry's state changed.
			if (names.length() > 0) {
				saveTriggers(context);
			}
			
			return names;
		}
	}

	/**
	 * Reads installTime from DATA_JSON. On any failure, including a first run with no file, it
	 * uses the current time and writes a new file so later runs keep a fixed base.
	 */
	public static void loadData(Context context) {
		try {
			FileInputStream in = context.openFileInput(DATA_JSON);
			// The buffer is sized from available() and filled by one read call.
			byte[] buffer = new byte[in.available()];
			BufferedInputStream stream = new BufferedInputStream(in);
			stream.read(buffer);
			stream.close();
			in.close();
			String json = new String(buffer);
			Log.i("NotificationService", "LOADING DATA: " + json);
			JSONObject obj = new JSONObject(new JSONTokener(json));
			// The cast needs the parser to yield a Long; any other type throws and lands in the
			// reset below.
			installTime = (Long)obj.get("installTime");
			Log.i("NotificationService", "Install time is: " + installTime);
			
		} catch (Exception e) {
			Log.e("NotificationService", "Unable to read install time: " + e.toString());
			installTime = System.currentTimeMillis();

			try {
				String json;
				JSONObject obj = new JSONObject();
				obj.putOpt("installTime", System.currentTimeMillis());
				json = obj.toString();
				FileOutputStream out = context.openFileOutput(DATA_JSON, Context.MODE_PRIVATE);
				out.write(json.getBytes());
				out.flush();
				out.close();
			} catch (Exception ex) {
				Log.e("NotificationService", ex.toString());
			}
		}
	}
	
	/**
	 * Merges the saved entries into the map, replacing entries with the same name and keeping any
	 * the file lacks. alerted is copied from the replaced entry so an already-posted notification
	 * is not posted again.
	 */
	public static void loadTriggers(Context context) {
		synchronized (notifications) {
			try {
				FileInputStream in = context.openFileInput(NOTIFICATION_JSON);
				byte[] buffer = new byte[in.available()];
				BufferedInputStream stream = new BufferedInputStream(in);
				stream.read(buffer);
				stream.close();
				in.close();
				String json = new String(buffer);
				Log.i("NotificationService", "LOADING TRIGGERS: " + json);
				JSONObject obj = new JSONObject(new JSONTokener(json));
				// Each top-level key holds one entry's object; opt* turns missing fields into "",
				// 0 or false.
				for (Map.Entry<String, Object> entry : obj.getMap().entrySet()) {
					
					NotificationEntry ent = new NotificationEntry(
						((JSONObject)entry.getValue()).optString("name"), 
						((JSONObject)entry.getValue()).optString("title"),
						((JSONObject)entry.getValue()).optString("text"),
						((JSONObject)entry.getValue()).optString("ticker"),
						((JSONObject)entry.getValue()).optLong("triggerDelay"),
						((JSONObject)entry.getValue()).optLong("lastTrigger"), 
						((JSONObject)entry.getValue()).optBoolean("repeating"), 
						((JSONObject)entry.getValue()).optBoolean("flagged"),
						((JSONObject)entry.getValue()).optBoolean("claimed"));
					Log.i("NotificationService", "Loading notification: " + ent.name);
					NotificationEntry old = notifications.put(ent.name, ent);
					if (old != null) {
						ent.alerted = old.alerted;
					}
				}
			} catch (Exception e) {
				Log.e("NotificationService", e.toString());
				// The whole map is emptied, including entries merged before the error.
				notifications.clear();
			}
		}
	}
	
	/**
	 * Takes no lock itself and overwrites the file with the whole map. Errors are only logged, so
	 * the file and memory can then differ.
	 */
	public static void saveTriggers(Context context) {
		try {
			String json;
			JSONObject obj = new JSONObject(notifications);
			json = obj.toString();
			FileOutputStream out = context.openFileOutput(NOTIFICATION_JSON, Context.MODE_PRIVATE);
			out.write(json.getBytes());
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("NotificationService", "Error saving triggers: " + e.toString());
		}
	}
	
	/**
	 * Must run before any notification can be posted, because it sets mainActivity.
	 */
	public static void startService(Activity activity) {

		NotificationService.mainActivity = activity;
		Intent intent = new Intent(activity, NotificationService.class);
		activity.startService(intent);
		
	}
	
	/**
	 * Adds a new entry, or copies only the descriptive fields into the existing one. This keeps
	 * its lastTrigger, flagged and claimed state, so redefining a notification does not restart
	 * its schedule.
	 */
	public static void updateNotification(Context context, NotificationEntry entry) {
		synchronized (notifications) {
			NotificationEntry existing = notifications.get(entry.name);
			if (existing == null) {
				notifications.put(entry.name, entry);
				existing = entry;
			}
			
			existing.text = entry.text;
			existing.title = entry.title;
			existing.triggerDelay = entry.triggerDelay;
			existing.repeating = entry.repeating;
			existing.ticker = entry.ticker;
		}						
	}
	
	/**
	 * Reloads saved state, then keeps only the listed names. For example, "daily:Hi:Come
	 * back:86400000:true:Hi" gives a repeating entry with an 86,400,000 ms delay. A ':' inside a
	 * title or text shifts the fields. Fewer than six parts or a non-numeric delay throws out of
	 * the method.
	 */
	public static void updateNotifications(Context context, String notificationStr) {

		loadTriggers(context);
		
		// each entry is "name:title:text:triggerDelay:repeating:ticker", entries separated by ';'
		String[] notificationArr = notificationStr.split(";");
		synchronized (notifications) {
			// Parsing into a separate map first means a bad entry throws before the live map is
			// pruned.
			Map<String, NotificationEntry> newNotifications = new HashMap<String, NotificationEntry>();
			for (String m : notificationArr){
				String[] parts = m.split(":");
				NotificationEntry entry = new NotificationEntry(parts[0], parts[1], parts[2], parts[5], Long.parseLong(parts[3]), 0, Boolean.parseBoolean(parts[4]), false, false);
				newNotifications.put(parts[0], entry);
				Log.i("NotificationService", "Using notification: " + parts[0]);
			}
			// Removing through the iterator avoids a ConcurrentModificationException while
			// looping.
			for (Iterator itr = notifications.entrySet().iterator(); itr.hasNext();) {
				Map.Entry<String, NotificationEntry> entry = (Map.Entry<String, NotificationEntry>)itr.next(); 
				if (!newNotifications.containsKey(entry.getKey())) {
					Log.i("NotificationService", "Removing unused notification: " + entry.getKey());
					itr.remove();
				}
			}
			
			for (Map.Entry<String, NotificationEntry> entry : newNotifications.entrySet()) {
				Log.i("NotificationService", "Updating notification: " + entry.getKey());
				// updateNotification locks the same map again, which Java allows because this
				// thread already holds it.
				updateNotification(context, entry.getValue());
			}
		}		
		saveTriggers(context);
	}
	
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	private final class ServiceHandler extends Handler {
	      public ServiceHandler(Looper looper) {
	          super(looper);
	      }
	      @Override
	      public void handleMessage(Message msg) {
	    	  // Returns only when onDestroy interrupts the thread, so this handler thread does
	    	  // nothing but poll, once every 3 seconds.
	    	  while (true) { // NOSONAR
	    		  try {
	    			  Thread.sleep(3000);
	    		  } catch (Exception e) {
	    			  Log.i("NotificationService", "Wait interrupted...");
	    			  return;
	    		  }
	    		  Log.d("NotificationService", "Checking " + notifications.size() + " notifications...");
	    		  synchronized (notifications) {
	    			  long currentTime = System.currentTimeMillis();
	    			  boolean dirty = false;
		    		  for (Iterator itr = notifications.entrySet().iterator(); itr.hasNext();) {
		    			  Map.Entry<String, NotificationEntry> entry = (Map.Entry<String, NotificationEntry>)itr.next();
		    			  NotificationEntry notification = entry.getValue();
		    			  Log.i("NotificationService", "Checking event: " + notification.name + ", " + notification.triggerDelay + ", " + currentTime + ", flagged: " + notification.flagged + ", claimed: " + notification.claimed);
		    			  
		    			  // Example: installTime 1,000,000, triggerDelay 60,000, lastTrigger 0.
		    			  // The entry is flagged at the first poll at or after 1,060,000, and
		    			  // lastTrigger becomes that time. Flagged entries are skipped, so
		    			  // lastTrigger holds still until the flag is cleared.
		    			  if (!notification.flagged && (currentTime - (notification.lastTrigger == 0 ? installTime : notification.lastTrigger) >= notification.triggerDelay)) {
		    				  Log.i("NotificationService", "Flagging event: " + notification.name + "... Title: " + notification.title + ", Text: " + notification.text);
		    				  notification.lastTrigger = currentTime;
		    				  notification.alerted = false;
		    				  notification.flagged = true;
		    				  dirty = true;
		    			  }
		    			  
		    			  // Runs on every poll for flagged, unclaimed entries, but alerted limits
		    			  // raiseTrigger to one post per flag.
		    			  if (notification.flagged && !notification.claimed) {
		    				  raiseTrigger(notification);
		    			  }
		    		  }
		    		  // Only new flags are saved, because alerted is not persisted.
		    		  if (dirty) {
		    			  saveTriggers(getApplicationContext());
		    		  }
	    		  }
	    	  }
	      }
	      /**
	       * Posts with id name.hashCode(), so a later post under the same name replaces this one,
	       * and getFlaggedNotifications can cancel it. Tapping starts mainActivity's class, and a
	       * null ticker falls back to the title.
	       */
	      public void raiseTrigger(NotificationEntry notification) {
	    	  if (!notification.alerted && mainActivity != null) {
	    		  Log.i("NotificationService", "Raising trigger: " + notification.name);
	    		  notification.alerted = true;
	    		  Context context = getApplicationContext();
	    		  Class c = mainActivity.getClass();
	    		  Intent intent = new Intent(context, c);
	    		  PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
	    		  
	    		  // prepare status bar icon and ticker
	    		  int icon = getApplicationContext().getApplicationInfo().icon;
	    		  CharSequence ticker = notification.ticker == null ? notification.title : notification.ticker;
	    		  long when = System.currentTimeMillis();
	    		  
	    		  android.app.Notification myNotification = new android.app.Notification(icon, ticker, when);
	    		  myNotification.setLatestEventInfo(getApplicationContext(), notification.title, notification.text, contentIntent);
	    		  myNotification.defaults = android.app.Notification.DEFAULT_SOUND;
	    		  NotificationManager mgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
	    		  mgr.notify(notification.name.hashCode(), myNotification);
	    	  }
	      }
	}
	
	/**
	 * Start-only service; binding returns null.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * The install time loads before the triggers so the loop has its base. getLooper waits until
	 * the new thread's looper exists.
	 */
	@Override
	public void onCreate() {
		  loadData(getApplicationContext());
		  loadTriggers(getApplicationContext());
		  HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		  thread.start();
		  
		  mServiceLooper = thread.getLooper();
		  mServiceHandler = new ServiceHandler(mServiceLooper);
	}
	
	/**
	 * quit stops message delivery, but the loop is inside handleMessage. The interrupt is what
	 * ends it, by making sleep throw and handleMessage return.
	 */
	@Override
	public void onDestroy() {
	  Log.i("NotificationService", "Destroying Notification service...");
	  mServiceLooper.quit();
	  mServiceLooper.getThread().interrupt();
	}

	/**
	 * Each start posts one message. The first runs the endless loop and holds the looper, so later
	 * messages wait behind it. START_STICKY asks the system to recreate the service if it is
	 * killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	  Log.i("NotificationService", "Starting Notification service...");

	  Message msg = mServiceHandler.obtainMessage();
	  msg.arg1 = startId;
	  mServiceHandler.sendMessage(msg);

	  return START_STICKY;
	}
}
