/*
 * Bridges Unity calls to the W3i publisher SDK, posting each SDK call to the UI thread. initialize
 * creates the publisher that the session, takeover and redeem calls all use. getPoints starts a
 * redeem guarded by a five-second timer, and CurrencyRedeemListener adds the redeemed amounts to
 * totalCurrency and sets pointStatus. queryPoints returns that total and clears it. loadOffers and
 * loadFeatured only record which takeover to show, and displayTakeover shows it and marks the
 * takeover closed.
 */
package com.quavano.muneris.unity;

import com.unity3d.player.UnityPlayer;
import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.W3iPublisher;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The w3i offer walls interface
 *
 */
public class W3iInterface {

    /**
     * Status codes that Unity callers poll: 1 loading, 2 done, 3 error, 4 closed.
     * CurrencyRedeemListener writes STATUS_DONE and STATUS_ERROR.
     */
    static final int STATUS_LOADING = 1, STATUS_DONE = 2, STATUS_ERROR = 3, STATUS_CLOSED = 4;
    /**
     * Values for pendingTakeover, which starts at 0 and so matches neither.
     */
    private static final int TAKEOVER_OFFERS = 1, TAKEOVER_FEATURED = 2;

    private static W3iPublisher publisher;

    /**
     * Currency redeemed since the last queryPoints; CurrencyRedeemListener adds to it.
     */
    static int totalCurrency = 0;
    /**
     * Starts as done so the first getPoints call is not blocked by the loading guard.
     */
    static int pointStatus = STATUS_DONE;
    private static int pendingTakeover = 0;
    private static int takeoverStatus = STATUS_DONE;

    public static void beginSession() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                publisher.createSession();
            }

        });
    }

    public static void displayTakeover() {
        // Display the pending takeover

        if (pendingTakeover == TAKEOVER_OFFERS) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    publisher.showOfferWall();
                }

            });
        } else if (pendingTakeover == TAKEOVER_FEATURED) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Exceptions from showing the featured offer are caught here and do not leave
                    // the UI-thread task.
                    try {
                        publisher.showFeaturedOffer(UnityPlayer.currentActivity);
                    } catch (Exception e) {
                    }
                }

            });
        }

        // Set as soon as the show is posted, before the UI thread runs it; pendingTakeover keeps
        // its value, so a later call shows the same takeover again.
        takeoverStatus = STATUS_CLOSED;
    }

    public static void endSession() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                publisher.endSession();
            }

        });
    }

    public static int getPointStatus() {
        return pointStatus;
    }

    public static void getPoints() {
        // While a redeem is loading, further calls do nothing.
        if (pointStatus != STATUS_LOADING) {
            final Runnable flagError = new Runnable() {

                @Override
                public void run() {
                    if (pointStatus == STATUS_LOADING) {
                        pointStatus = STATUS_ERROR;
                    }
                }

            };

            // The timer fires once after 5000 ms; if the status is still loading then, flagError
            // turns it into error. CurrencyRedeemListener cancels the timer when an answer
            // arrives.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    UnityPlayer.currentActivity.runOnUiThread(flagError);
                }

            }, 5000);

            // Marked loading before the redeem is posted, so the listener's done or error replaces
            // it.
            pointStatus = STATUS_LOADING;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    publisher.redeemCurrency(UnityPlayer.currentActivity, new CurrencyRedeemListener(timer));
                }

            });
        }
    }

    public static int getTakeoverStatus() {
        return takeoverStatus;
    }

    public static void initialize(final String name, final String advertiserId, final String appId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ApplicationInputs inputs = new ApplicationInputs();
                inputs.setApplicationName(name);
                // appId arrives as text and must parse as an int, or parseInt throws on the UI
                // thread.
                inputs.setAppId(Integer.parseInt(appId));
                inputs.setPublisherUserId(advertiserId);
                inputs.setPackageName(UnityPlayer.currentActivity.getPackageName());

                publisher = new W3iPublisher(UnityPlayer.currentActivity, inputs);
                publisher.enableLogging(true);
            }

        });
    }

    public static void loadFeatured() {
        // Only records the choice; nothing is fetched from the SDK, so the status is done at once.
        pendingTakeover = TAKEOVER_FEATURED;
        takeoverStatus = STATUS_DONE;
    }

    public static void loadOffers() {
        pendingTakeover = TAKEOVER_OFFERS;
        takeoverStatus = STATUS_DONE;
    }

    public static int queryPoints() {
        // Hands the total out once: with 18 stored, the first call returns 18 and the next returns
        // 0 until more currency is redeemed.
        int result = totalCurrency;
        totalCurrency = 0;
        return result;
    }

}
