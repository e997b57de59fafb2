package com.w3i.advertiser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the JSONObject class to build collections of data to be sent in an HTTP
 * Post request.
 */
public class JsonRequestManager {

	protected static final String UDIDS = "UDIDs";
	protected static final String APP_ID = "AppId";
	protected static final String ACTION_ID = "ActionId";
	protected static final String IS_HACKED = "IsHacked";
	
	 
	private Device device;
			

	public JsonRequestManager(Device device) {
		this.device = device;
	}

	/**
	 * Adds a JSON node to a collection of JSON data.
	 * 
	 * @param type
	 *            Defines what type of identification is added.
	 * @param value
	 *            The actual identification data.
	 * @param udids
	 *            The object that collects the data.
	 */
	protected void addJsonNode(int type, String value, JSONArray udids) {
		// Null values are skipped, so the array holds only the identifiers the device could supply
		// and may be empty.
		JSONObject node = new JSONObject();
		if (value != null) {
			try {
				node.put("Type", type);
				node.put("Value", value);
				udids.put(node);
			} catch (JSONException e) {
				Log.w("Problem creating JSON node for the following: "
						+ " type=" + type + " value=" + value + " Exception: "
						+ e);
			}
		}
	}

	/**
	 * Generates an array includes all of the UDID information.
	 * 
	 * @return The array containing the UDID information.
	 */
	protected JSONArray generateUdidJsonCollection() {
		JSONArray udids = new JSONArray();

		// The numeric codes 3 to 7 label each identifier. Changing a code changes how that value
		// is tagged in the request.
		addJsonNode(3, device.getAndroidDeviceID(), udids);
		addJsonNode(4, device.getAndroidID(), udids);
		addJsonNode(5, device.getAndroidSerialNumber(), udids);
		addJsonNode(6, device.getWlanMacAddress(), udids);
		addJsonNode(7, device.getW3iDeviceId(), udids);

		return udids;
	}

	protected Device getDevice() {
		return device;
	}

}
