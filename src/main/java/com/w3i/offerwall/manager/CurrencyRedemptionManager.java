/*
 * Holds the device balance in memory and can rebuild it from the balance response stored in shared
 * preferences. The getters prefer the in-memory object and fall back to parsing the stored JSON.
 * The getters return null when neither is present.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.GetDeviceBalance;
import com.w3i.offerwall.util.Log;

public class CurrencyRedemptionManager {

	private SharedPreferenceManager spm = null;
	private GetDeviceBalance getDeviceBalance = null;

	public CurrencyRedemptionManager() {
		spm = new SharedPreferenceManager();
	}

	public GetDeviceBalance getDeviceBalance() {
		return getDeviceBalance;
	}

	/**
	 * Uses the in-memory balance first and then the stored response. It returns null if both are
	 * missing.
	 */
	public String getBalanceDateTime() {
		GetDeviceBalance deviceBalance = getDeviceBalance();
		if (deviceBalance == null)
			deviceBalance = getDeviceBalanceObject();

		if (deviceBalance != null)
			return deviceBalance.getBalanceDateTime();
		else
			return null;
	}

	/*
	 * getDeviceBalanceObject gives Device balance.
	 */
	public GetDeviceBalance getDeviceBalanceObject() {
		GetDeviceBalance deviceBalance = null;
		String res = spm.getAvailableBalanceResponse();

		Log.d("Stored Response: " + res);

		// No stored response leaves the result null, so callers must handle null.
		if (res != null) {
			deviceBalance = JsonParserFactory.getAvailableDeviceBalance(res);
		}

		return deviceBalance;
	}

	/**
	 * Parses the stored JSON on every call, so this is as costly as getDeviceBalanceObject.
	 */
	public boolean hasStoredDeviceBalance() {
		return (getDeviceBalanceObject() != null);
	}

	public void setDeviceBalance(GetDeviceBalance deviceBalance) {
		getDeviceBalance = deviceBalance;
	}

	public void clearStoredDeviceBalance() {
		spm.clearStoredDeviceBalance();
	}
}
