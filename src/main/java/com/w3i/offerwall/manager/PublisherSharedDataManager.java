package com.w3i.offerwall.manager;

import android.content.Context;

import com.w3i.advertiser.AdvertiserSharedData;

/**
 * Singleton that holds common publisher values
 */
public class PublisherSharedDataManager {

    // Int
    private volatile int appId;


    // Strings
    private volatile String applicationName;
    private volatile String packageName;
    private volatile String publisherUserId;


    // Objects
    private volatile Context contextInstance;


    /**
     * Instances are made only by getInstance, which keeps the single instance in ManagementService
     * rather than in a static field.
     */
    private PublisherSharedDataManager() {
    }

    /**
     * Get the application ID
     *
     * @return The application ID
     */
    public static int getAppId() {
        // Reads 0 until setAppId is called; the string fields and the context read null until set.
        return getInstance().appId;
    }


    /**
     * Get the application name
     *
     * @return The application name
     */
    public static String getApplicationName() {
        return getInstance().applicationName;
    }


    /**
     * Get the application context
     *
     * @return The application context
     */
    public static Context getContext() {
        return getInstance().contextInstance;
    }


    /**
     * Get the singleton instance
     *
     * @return The Singleton for this class
     */
    private static synchronized PublisherSharedDataManager getInstance() {
        // Synchronized so two threads cannot both see null and each create and register a separate
        // instance.
        PublisherSharedDataManager publisherSharedDataManager = ManagementService.getInstance().getPublisherSharedDataManager();
        if (publisherSharedDataManager == null) {
            publisherSharedDataManager = new PublisherSharedDataManager();
            ManagementService.getInstance().setPublisherSharedDataManager(publisherSharedDataManager);
        }
        return publisherSharedDataManager;
    }


    /**
     * Get the package name.
     *
     * @return The package name
     */
    public static String getPackageName() {
        return getInstance().packageName;
    }


    /**
     * Get the publisher user ID
     *
     * @return The publisher user ID
     */
    public static String getPublisherUserId() {
        return getInstance().publisherUserId;
    }


    /**
     * Sets the application ID.
     *
     * @param applicationId The application ID
     */
    public static void setAppId(int applicationId) {
        // The fields are volatile, so a value set on one thread is visible to readers on other
        // threads.
        getInstance().appId = applicationId;
    }


    /**
     * Sets the application name.
     *
     * @param applicationName The application name
     */
    public static void setApplicationName(String applicationName) {
        getInstance().applicationName = applicationName;
    }


    /**
     * Sets the application context
     *
     * @param context The application context
     */
    public static void setContext(Context context) {
        getInstance().contextInstance = context;
        // Also passed to the advertiser side so both parts of the SDK use the same context.
        AdvertiserSharedData.setContext(context);
    }


    /**
     * Sets the application's package name.
     *
     * @param packageName The application package name
     */
    public static void setPackageName(String packageName) {
        getInstance().packageName = packageName;
    }


    /**
     * Sets the publisher user ID.
     *
     * @param publisherUserId The publisher user ID
     */
    public static void setPublisherUserId(String publisherUserId) {
        getInstance().publisherUserId = publisherUserId;
    }

}
