package com.quavano.muneris.unity;

import android.util.Log;

import com.quavano.muneris.android.billing.BillingService;

/**
 * Bridge between Unity C# scripts and Google In-App Billing.
 */
public class AndroidInAppBillingInterface
{
    // Currently pending purchase
    private static String pendingPurchase = null;

    // Current status for the billing process
    private static int purchaseStatus = 1;

    // Connection to Google's in-app billing system
    private static BillingService connection = new BillingService();

    // Lock for the above
    private static Object monitor = new Object();

    // Attempts to start a new purchase for the item with the given name, if there is nothing pending
    // Returns true on success, false otherwise
    private static boolean beginPurchase(String productName)
    {
        boolean result = false;

        // The check and the claim on pendingPurchase happen under one lock, so two callers cannot
        // both start a purchase.
        synchronized (monitor)
        {
            // No purchase active
            if (pendingPurchase == null)
            {
                // Begin new purchase
                purchaseStatus = 0;
                // Status 0 marks a purchase in progress. Otherwise getStatus reports the initial 1
                // or whatever code completePurchase last stored.
                pendingPurchase = productName;
                result = true;
            }
        }

        return result;
    }

    // Marks that the current purchase is finished
    public static void completePurchase(int status)
    {
        Log.i("AndroidInAppBilling", "Completing purchase with code: " + status);

        synchronized (monitor)
        {
            // Clean up pending purchase
            pendingPurchase = null;
            // The status code is stored exactly as given. Clearing pendingPurchase lets the next
            // purchaseItem begin.
            purchaseStatus = status;
        }
    }

    // Returns the name of the pending purchase
    public static String getPurchaseName()
    {
        synchronized (monitor)
        {
            return pendingPurchase;
        }
    }

    // Returns the current status of the verification process
    public static int getStatus()
    {
        synchronized (monitor)
        {
            return purchaseStatus;
        }
    }

    // Initializes Google In-App Billing with the given RSA public key
    public static void initialize(String key)
    {
        Log.i("AndroidInAppBilling", "Initializing with publisher key: " + key);

        // Set up the security engine
        Security.setPublisherKey(key);
    }

    // Purchase the item with the given name
    public static boolean purchaseItem(String productName)
    {
        boolean result = false;

        // A bound service refuses the purchase before beginPurchase runs, so no purchase state
        // changes.
        if (BillingService.isBound())
        {
            Log.e("AndroidInAppBilling", "Service is still bound, returning error");
        }
        else if (!beginPurchase(productName))
        {
            Log.e("AndroidInAppBilling", "Unable to begin purchase session");
        }
        else
        {
            Log.i("AndroidInAppBilling", "Beginning purchase of item " + productName);

            // Attempt to bind to the billing service
            connection.bindToService();
            // true means the purchase was claimed and a bind requested. getStatus stays 0 until
            // completePurchase runs.
            result = true;
        }

        return result;
    }
}
