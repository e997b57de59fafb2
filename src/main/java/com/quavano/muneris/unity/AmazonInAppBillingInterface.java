package com.quavano.muneris.unity;

import android.content.Context;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

/**
 * Bridge between Unity C# scripts and Amazon In-App Billing.
 */
public class AmazonInAppBillingInterface
{
    // Possible status results for purchase requests
    private static final int STATUS_PENDING = 1;
    /**
     * Both statuses start at DONE, so nothing reads as pending before the first request.
     */
    private static final int STATUS_DONE = 2;
    private static final int STATUS_ERROR = 3;

    // Current status for the billing process
    private static int purchaseStatus = STATUS_DONE;
    private static int restoreStatus = STATUS_DONE;

    // Known item SKUs and current Amazon IAP entitlements
    private static Set<String> items = new HashSet<String>();
    /**
     * SKUs come from purchase-update receipts. Because this is a set, a SKU reported twice appears
     * once.
     */
    private static Set<String> entitlements = new HashSet<String>();

    // Lock for the above
    private static Object monitor = new Object();
    /**
     * Holds the last SKU passed to purchaseItem and is read only for the purchase-result log line.
     */
    private static String pendingItemId = null;

    // Observer for Amazon IAP requests
    static class PurchaseObserver extends BasePurchasingObserver
    {
        /**
         * Constructor for the observer.
         *
         * @param context The current context.
         */
        public PurchaseObserver(Context context)
        {
            super(context);
        }

        @Override
        public void onSdkAvailable(boolean isTestMode)
        {
            Log.i("AmazonInAppBillingInterface", "SDK is now available. Debug mode: " + isTestMode);

            // Request entitlements as soon as the billing service is available
            Log.i("AmazonInAppBillingInterface", "Requesting entitlements...");
            // This fetches the whole receipt history, so entitlements start filling as soon as the
            // SDK connects, even without requestEntitlements. restoreStatus is not set to PENDING
            // on this path.
            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
        }

        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse)
        {
            Log.i("AmazonInAppBillingInterface", "Item data request complete: " + itemDataResponse.getItemDataRequestStatus());

            synchronized (monitor)
            {
                // On success, a fresh full purchase-update request is posted to the UI thread. On
                // failure only purchaseStatus is marked, and restoreStatus is left as it was.
                if (itemDataResponse.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL)
                {
                    // Start a purchase update request that will execute on the UI thread after
                    // item data processing is complete
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
                                }
                            });
                }
                else
                {
                    // Mark failed data request
                    purchaseStatus = STATUS_ERROR;
                }
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
        {
            synchronized (monitor)
            {
                // Update credited items
                if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)
                {
                    // Receipts are added, never replaced. Only requestEntitlements clears the set
                    // before a fresh request.
                    for (Receipt receipt : purchaseUpdatesResponse.getReceipts())
                    {
                        Log.i("AmazonInAppBillingInterface", "Item entitled: " + receipt.getSku());
                        entitlements.add(receipt.getSku());
                    }

                    restoreStatus = STATUS_DONE;
                }
                else
                {
                    restoreStatus = STATUS_ERROR;
                }
            }
        }

        public void onPurchaseResponse(PurchaseResponse purchaseResponse)
        {
            // pendingItemId is read outside the lock here, and only for logging.
            Log.i("AmazonInAppBillingInterface", "Purchase for item " + pendingItemId + " complete: " + purchaseResponse.getPurchaseRequestStatus());

            synchronized (monitor)
            {
                // Any status other than SUCCESSFUL counts as an error. Either outcome leaves
                // PENDING, which lets purchaseItem start another purchase.
                if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
                {
                    purchaseStatus = STATUS_DONE;
                }
                else
                {
                    purchaseStatus = STATUS_ERROR;
                }
            }
        }
    }

    // Returns all current entitlements for this user
    public static String getEntitlements()
    {
        synchronized (monitor)
        {
            StringBuilder result = new StringBuilder();

            // Build up list from identified entitlements, each prefixed with a separator
            for (String entitlement : entitlements)
            {
                // Example: entitlements {a, b} give ";a;b" in HashSet order, which is not fixed.
                // No entitlements give an empty string.
                result.append(";");
                result.append(entitlement);
            }

            return result.toString();
        }
    }

    // Returns the current status of entitlement restoration
    public static int getRestoreStatus()
    {
        synchronized (monitor)
        {
            return restoreStatus;
        }
    }

    // Returns the current status of the purchase request
    public static int getStatus()
    {
        synchronized (monitor)
        {
            return purchaseStatus;
        }
    }

    // Initializes Amazon's In-App Billing with the given item names
    public static void initialize(String productNames)
    {
        items = new HashSet<String>();
        // The item set is replaced on every call, not merged with earlier names.
        String[] splitNames = productNames.split(";");

        // Split the semicolon-delimited list
        for (String name : splitNames)
        {
            Log.i("AmazonInAppBillingInterface", "Initializing with item SKU: " + name);

            items.add(name);
        }

        // Set up connection to billing service
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                {
                    // Entitlements are first requested when this observer reports the SDK as
                    // available.
                    public void run()
                    {
                        // Create an observer for callbacks from Amazon
                        PurchasingManager.registerObserver(new PurchaseObserver(UnityPlayer.currentActivity));
                    }
                });
    }

    // Returns whether Amazon IAP is available on this version of Android
    public static boolean isPurchasingAvailable()
    {
        // No check is made; this always reports true.
        return true;
    }

    // Purchase the item with the given name
    public static boolean purchaseItem(String productName)
    {
        boolean result = true;

        synchronized (monitor)
        {
            // Only one purchase runs at a time. While one is pending this returns false and
            // changes no state.
            if (purchaseStatus == STATUS_PENDING)
            {
                // Something is already being purchased
                return false;
            }
            else
            {
                // Begin new purchase
                purchaseStatus = STATUS_PENDING;
                pendingItemId = productName;
                Log.i("AmazonInAppBillingInterface", "Purchasing item " + pendingItemId);

                // Start purchase on the UI thread so we can launch a dialog
                final String id = productName;

                UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                PurchasingManager.initiatePurchaseRequest(id);
                            }
                        });
            }

            // Reached only when a purchase was started, so the value is always true.
            return result;
        }
    }

    // Starts obtaining entitlements for this user
    public static void requestEntitlements()
    {
        synchronized (monitor)
        {
            // Don't queue up requests
            if (restoreStatus == STATUS_PENDING)
            {
                // A pending request is left to finish rather than starting another.
                return;
            }

            // Reset state for a new request
            entitlements.clear();
            // Because the set was cleared, getEntitlements returns an empty string until the
            // response arrives.
            restoreStatus = STATUS_PENDING;
        }

        // Ask the Java lib for entitlements on the UI thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Log.i("AmazonInAppBillingInterface", "Requesting entitlements...");
                        // This runs outside the lock. onPurchaseUpdatesResponse later sets
                        // restoreStatus to DONE or ERROR.
                        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
                    }
                });
    }
}
