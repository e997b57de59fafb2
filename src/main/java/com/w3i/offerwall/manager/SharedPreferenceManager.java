package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the offer wall's stored values: the last balance answer and the previous session.
 */
public class SharedPreferenceManager {
	private static final String PREFERENCES = "com.w3i.offerwall";
	private static final String AVAILABLE_BALANCE_RESPONSE = "AvailableBalanceResponse";
	private static final String PREVIOUS_SESSION_ID = "PreviousSessionId";
	private static final String PREVIOUS_SESSION_END_TIME = "PreviousSessionEndTime";

	private SharedPreferences preferences = null;

	/**
	 * Uses the context stored by W3iPublisher, which must have been created first.
	 */
	public SharedPreferenceManager() {
		preferences = PublisherSharedDataManager.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored GetDeviceBalance JSON, or null
	 */
	public String getAvailableBalanceResponse() {
		return preferences.getString(AVAILABLE_BALANCE_RESPONSE, null);
	}

	public void clearStoredDeviceBalance() {
		preferences.edit().remove(AVAILABLE_BALANCE_RESPONSE).commit();
	}

	public long getPreviousSessionId() {
		return preferences.getLong(PREVIOUS_SESSION_ID, SessionManager.NO_PREVIOUS_SESSION_ID);
	}

	public boolean hasPreviousSessionEndTime() {
		return preferences.contains(PREVIOUS_SESSION_END_TIME);
	}

	/**
	 * @return the end of the previous session, in UTC, or null
	 */
	public String getPreviousSessionEndTime() {
		return preferences.getString(PREVIOUS_SESSION_END_TIME, null);
	}
}
