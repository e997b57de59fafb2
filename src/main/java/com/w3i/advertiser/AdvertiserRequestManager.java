package com.w3i.advertiser;

/**
 * Sends data requests to the server.
 */
class AdvertiserRequestManager {

	private AdvertiserBaseAsyncTask mTask;
	
	protected AdvertiserRequestManager() {

	}

	/**
	 * Sends a notification to the server when an action is taken.
	 *
	 * @param actionId Identifies the activation action that was taken.
	 */
	protected void actionTaken(int actionId) {
		AdvertiserJsonRequestManager manager = new AdvertiserJsonRequestManager(
				DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext()));

		String requestBody = manager.getActionTakenRequestBody(actionId);
		// The body is stored in shared data before sending, next to the response the task stores
		// when it finishes.
		AdvertiserSharedData.setRequest(requestBody);
		mTask = new AdvertiserBaseAsyncTask(AdvertiserSharedData.getContext(), AdvertiserSharedData.getListener(), 
				System.getProperty("w3i.trackingUrl", "https://api.w3i.com/PublicServices/MobileTrackingApiRestV1.svc") + "/ActionTaken/Put",
				requestBody);
		// An AsyncTask runs only once, so each call builds a new task, and mTask keeps only the
		// most recent one.
		mTask.execute();
	}

	/**
	 * Sends the notification to the server that an application was run.
	 *
	 * @param appId The Application ID for the mobile application that was run.
	 */
	protected void appWasRun(int appId) {
		AdvertiserJsonRequestManager manager = new AdvertiserJsonRequestManager(
				DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext()));

		String requestBody = manager.getAppWasRunRequestBody(appId);
		AdvertiserSharedData.setRequest(requestBody);
		mTask = new AdvertiserBaseAsyncTask(AdvertiserSharedData.getContext(), AdvertiserSharedData.getListener(),
				System.getProperty("w3i.trackingUrl", "https://api.w3i.com/PublicServices/MobileTrackingApiRestV1.svc") + "/AppWasRun/Put",
				requestBody);
		mTask.execute();
	}
	
}
