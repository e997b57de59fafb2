/*
 * Decides whether to post a daily-gift notification. checkDailyAward reads the first-visit date
 * from the package's shared preferences and returns quietly if any part of it is missing.
 * Otherwise it parses the gift_config XML resource into a map from day number to cookie and potion
 * counts and works out which day since the first visit it is now. It posts a notification that
 * opens GarfieldDefenseAndroidActivity only when that day is past the stored LastGiftDay and has a
 * gift entry. Parse and IO errors are printed and swallowed, and the parser is closed in every
 * case.
 */
package com.bririfen.amazon.garfieldDefense;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.format.DateUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DailyAwardManager {

	public static void checkDailyAward(Context context) {
		XmlResourceParser parser = null;
		try {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			
			// All three date parts must exist; this method reads them but does not write them, so
			// until they are stored elsewhere no gift is checked.
			if (prefs.contains("FirstVisitYear") && prefs.contains("FirstVisitMonth") && prefs.contains("FirstVisitDay")) {
				// the app was launched before, so a notification may be displayed (if the gift hasn't been given yet)
				
				// get rewards list from the xml
				Map<Integer, Object> gifts = new HashMap<Integer, Object>();
				{
					Resources res = context.getResources();
					// The resource id is looked up by name at run time; the parser it yields must
					// be closed, which the finally block does.
					int giftConfig = res.getIdentifier("gift_config", "xml", context.getPackageName());
					parser = res.getXml(giftConfig);
					
					// Tracks the path of recognised open elements: gifts, then gift, then day,
					// cookie or potion. Unrecognised tags are not pushed, so their end tags don't
					// match the top of the stack and are ignored.
					Stack<String> openedTagsStack = new Stack<String>();
					// Values of the gift being read; a gift without a day element lands under key
					// 0, and a later gift with the same day replaces an earlier one in the map.
					int giftDay = 0;
					int cookieCount = 0;
					int potionCount = 0;
					int eventType = parser.next();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_DOCUMENT) {
						} else if (eventType == XmlPullParser.START_TAG) {
							// tag started
							String tagName = parser.getName();
							if (openedTagsStack.isEmpty()) {
								if (tagName.equalsIgnoreCase("gifts")) {
									openedTagsStack.add(tagName);
								}
							} else if (openedTagsStack.peek().equalsIgnoreCase("gifts")) {
								if (tagName.equalsIgnoreCase("gift")) {
									openedTagsStack.add(tagName);
								}
							} else if (openedTagsStack.peek().equalsIgnoreCase("gift")) {
								if (tagName.equalsIgnoreCase("day")
										|| tagName.equalsIgnoreCase("cookie")
										|| tagName.equalsIgnoreCase("potion")
										) {
									openedTagsStack.add(tagName);
								}
							}
						} else if (eventType == XmlPullParser.END_TAG) {
							if (!openedTagsStack.isEmpty()) {
								String tagEnded = parser.getName();
								String expectedTagName = openedTagsStack.peek();
								if (tagEnded.equalsIgnoreCase(expectedTagName)) {
									openedTagsStack.pop();
									
									if (tagEnded.equalsIgnoreCase("gift")) {
										{
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("cookie", cookieCount);
											map.put("potion", potionCount);
											
											gifts.put(giftDay, map);
											
											// Reset so that a cookie or potion missing from the
											// next gift counts as 0 instead of carrying over.
											giftDay = 0;
											cookieCount = 0;
											potionCount = 0;
										}
									}
								}
							}
						} else if (eventType == XmlPullParser.TEXT) {
							// Text is used only while the innermost open element is day, cookie or
							// potion; a non-numeric value throws NumberFormatException, which is
							// not caught here.
							String currentInnerText = parser.getText();
							
							if (openedTagsStack.peek().equalsIgnoreCase("day")) {
								giftDay = Integer.parseInt(currentInnerText);
							}
							if (openedTagsStack.peek().equalsIgnoreCase("cookie")) {
								cookieCount = Integer.parseInt(currentInnerText);
							}
							if (openedTagsStack.peek().equalsIgnoreCase("potion")) {
								potionCount = Integer.parseInt(currentInnerText);
							}
						}
						
						eventType = parser.next();
					}
				}

				// get date from shared preferences
				Date firstVisitDate = new Date(prefs.getInt("FirstVisitYear", 1900) - 1900, prefs.getInt("FirstVisitMonth", 1) - 1, prefs.getInt("FirstVisitDay", 0));
				// Date takes year minus 1900 and a 0-based month, hence the adjustments to the
				// stored values; a stored month of 3 becomes index 2, March. Whole elapsed days
				// plus one give a 1-based day, so the first-visit day itself is day 1 and the next
				// day is day 2.
				int daysPassed = (int) ((new Date().getTime() - firstVisitDate.getTime()) / DateUtils.DAY_IN_MILLIS) + 1;	// +1: count from day 1
				int lastRewardDay = prefs.getInt("LastGiftDay", 0);
				
				// If the day is the same as or earlier than the last rewarded day, the gift was
				// already handled and nothing is shown.
				if (daysPassed > lastRewardDay) {
					// the days passed are greater than the last rewarded day
					if (!gifts.containsKey(daysPassed)) {
						// the reward for that day is not set
						// the player will not get any reward
					} else {
						// display notification to the player
						NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification.Builder builder = new Notification.Builder(context);
						Intent unityIntent = new Intent(Intent.ACTION_MAIN);
						unityIntent.setClass(context, GarfieldDefenseAndroidActivity.class);
						PendingIntent pi = PendingIntent.getActivity(context, 0, unityIntent, PendingIntent.FLAG_UPDATE_CURRENT | 0x10);
						builder.setSmallIcon(R.drawable.app_icon).setAutoCancel(false).setContentText("Garfield has a gift for you, come and see what it is!").setContentIntent(pi);
						// The icon resource id doubles as the notification id, so a repeat call
						// replaces the earlier notification instead of adding another.
						nm.notify(R.drawable.app_icon, builder.getNotification());
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
	}

}
