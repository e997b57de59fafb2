package com.w3i.advertiser;

import org.json.JSONObject;

/**
 * Uses the JSONObject class to build collections of data to be sent in an HTTP
 * Post request.
 */
public class AdvertiserJsonRequestManager extends JsonRequestManager {

	public AdvertiserJsonRequestManager(Device device) {
		super(device);
	}

	/**
	 * Builds the ActionTaken body. Encoding errors are only logged, so the returned JSON may lack
	 * any key not yet added when the error occurred.
	 */
	public String getActionTakenRequestBody(int actionId) {
		JSONObject jsonInputObject = new JSONObject();
		
		// Looked up from the shared context rather than taken from the constructor argument.
		Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());

		try {
			jsonInputObject.put(UDIDS, generateUdidJsonCollection());
			jsonInputObject.put(ACTION_ID, actionId);
			jsonInputObject.put("IsFirstRun", new SharedPreferenceManager(AdvertiserSharedData.getContext()).isFirstRun());
		} catch (Exception e) {
			Log.e("Exception caught in encoding JSON String for ActionTaken: "
					+ e);
		}

		return jsonInputObject.toString();
	}

	/**
	 * Uses the JSON library to build a valid JSON Request body for the tracking
	 * call for an AppWasRunTask, containing the UDIDs, AppId, IsHacked and
	 * IsFirstRun values.
	 * 
	 * @return The formatted JSON string that is sent to the server.
	 */
	public String getAppWasRunRequestBody(int appId) {
		JSONObject jsonInputObject = new JSONObject();
		
		Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());

		try {
			jsonInputObject.put(UDIDS, generateUdidJsonCollection());
			
			jsonInputObject.put(APP_ID, appId);
			
			jsonInputObject.put(IS_HACKED, device.isHackedAsString());
			
			// IsFirstRun comes from the stored preference state, not from the device object.
			SharedPreferenceManager spm = new SharedPreferenceManager(AdvertiserSharedData.getContext());
			
			jsonInputObject.put("IsFirstRun", spm.isFirstRun());
		} catch (Exception e) {
			Log.e("Exception caught in encoding JSON String for AppWasRun: "
					+ e);
		}

		return jsonInputObject.toString();
	}
	
	
	
}
