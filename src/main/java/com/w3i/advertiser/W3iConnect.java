package com.w3i.advertiser;

import android.app.Activity;

/**
 * Used by the advertiser to report 
 * either an application has been launched
 * or an action has been taken inside of the application.
 */
public class W3iConnect
{
    /**
     * Initializes the W3iConnect SDK with logging disabled.
     */
    public W3iConnect(Activity activity)
    {
        this(activity, false, null);
    }

    /**
     * Initializes the W3iConnect SDK and either enables
     * or disables console logging.
     *
     * @param consoleLogging
     */
    public W3iConnect(Activity activity, boolean consoleLogging)
    {
        this(activity, consoleLogging, null);
    }

    /**
     * Initializes the W3iConnect SDK, either enables
     * or disables console logging, and registers the
     * W3iAdvertiser listener.
     *
     * @param consoleLogging
     * @param listener
     */
    public W3iConnect(Activity activity, boolean consoleLogging, W3iAdvertiser listener)
    {
        if (activity == null)
        {
            Log.d("Context cannot be null in the W3iConnect constructor.");
        }

        // The application context is stored, not the activity, so the shared state does not keep
        // the activity alive.
        AdvertiserSharedData.setContext(activity.getApplicationContext());        
        AdvertiserSharedData.setListener(listener);

        enableLogging(consoleLogging);
    }

    /**
     * Main operation used to inform the server that
     * an advertised application has launched
     *
     * @param appId		   The application ID you have been assigned for the application advertised
     */
    public void appWasRun(int appId)
    {
        // Every failure is logged and swallowed, so the caller never learns whether the report was
        // sent.
        try
        {
            launchServerOperation(appId, OperationType.APP_WAS_RUN);
        }
        catch(Exception e)
        {
            Log.e("There was an unexpected error in the AppWasRun operation and was intercepted at the top level.");
        }
    }

    /**
     * Informs the server that action was taken by the advertised
     * application.
     */
    public void actionTaken(int actionId)
    {
        try
        {
            launchServerOperation(actionId, OperationType.ACTION_TAKEN);
        }
        catch(Exception e)
        {
            Log.e("There was an unexpected error in the ActionTaken operation and was intercepted at the top level.");
        }
    }

    /**
     * Used to enable or disable logging from the W3iConnect
     * SDK.
     */
    public W3iConnect enableLogging(boolean consoleLogging)
    {
        Log.enableLogging(consoleLogging);
        return this;
    }

    /**
     * Assigns this instance of W3iConnect with a W3iAdvertiser listener for
     * notification of server callback events.
     */
    public W3iConnect setW3iAdvertiser(W3iAdvertiser listener)
    {
        AdvertiserSharedData.setListener(listener);
        return this;
    }

    //**************************************************
    // Helper Methods
    //**************************************************

    private AdvertiserRequestManager createAdvertiser()
    {
        return new AdvertiserRequestManager();
    }

    /**
     * Lets both public reports share one path for the connectivity check and the id check.
     */
    private enum OperationType
    {
        APP_WAS_RUN, ACTION_TAKEN
    }

    private void launchServerOperation(int id, OperationType type)
    {
        try
        {
            //Check for network connection
            NetworkConnectionManager ncManager = NetworkConnectionManager.getInstance(AdvertiserSharedData.getContext());
            // When offline, the report is dropped, not queued.
            if (!ncManager.isConnected())
            {
                Log.i("Internet Connection Status: No Internet Connection.");
            }
            else
            {
                //Only report if the id passed is non-negative
                if (id >= 0)
                {
                    //Send the Server Methods Signaling the Application was Run
                    if (type == OperationType.APP_WAS_RUN)
                    {
                        // A new request manager is created for every report.
                        AdvertiserRequestManager advertiserService = createAdvertiser();
                        advertiserService.appWasRun(id);

                        Log.i("Application ID: " + id);
                    }
                    //Send Method Signaling the Application Action was Taken
                    else if (type == OperationType.ACTION_TAKEN)
                    {
                        AdvertiserRequestManager advertiserService = createAdvertiser();
                        advertiserService.actionTaken(id);

                        Log.i("Action ID: " + id);
                    }
                }
                else
                {
                    Log.e("Invalid ApplicationId or ActionId: id must be a positive value. " + id);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("Unexpected exception in module appWasRun: " + e);
        }
    }
}
