/*
 * Stands between mediation and the app's banner delegate, so a failed banner load is retried
 * through Manager with the failed plugin excluded. The same object is passed as the delegate for
 * each retry. nextAttempt records which plugin is now loading, so its name is excluded if it fails
 * too. Success is passed on at once. After three retries, or if a retry throws, the app's delegate
 * hears of the failure. Exceptions from that delegate are logged.
 */
package com.quavano.muneris;

import com.quavano.muneris.interfaces.BannerAdsDelegate;
import com.quavano.muneris.interfaces.BannerAdsPlugin;

import java.util.ArrayList;
import java.util.List;

public class PendingBannerAdRequest implements BannerAdsDelegate {

    BannerAdsPlugin currentPlugin;
    BannerAdsDelegate userDelegate;
    List<String> exclusions = new ArrayList<String>();
    BannerAdsPlugin.BannerAdOptions options;
    String zone;
    /**
     * Three retries allow up to four plugin attempts in all: the first plus three.
     */
    int retries = 3;

    public PendingBannerAdRequest(BannerAdsPlugin plugin,BannerAdsPlugin.BannerAdOptions options, BannerAdsDelegate delegate, String zone) {
        this.options = options;
        this.currentPlugin = plugin;
        this.userDelegate = delegate;
        this.zone = zone;
    }
    public void nextAttempt(BannerAdsPlugin plugin) {
        currentPlugin = plugin;
    }
    /**
     * Exclusions build up, so the second retry skips both failed plugins. currentPlugin must be
     * non-null here.
     */
    @Override
    public void failedAds() {

        if (retries > 0) {
            Manager.logError("Loading of Banner Ads from plugin " + currentPlugin.getClass().getName() + " failed. Retrying mediation...");
            retries--;
            // The exclusion is the simple class name, lowercased, as mediation compares it.
            exclusions.add(currentPlugin.getClass().getSimpleName().toLowerCase());
            try {
                Manager.loadBannerAds(zone, options, this, exclusions);
            } catch (Exception e) {
                Manager.logError(e.toString());
                try {
                    if (userDelegate != null)
                        userDelegate.failedAds();
                } catch (Exception ex) {
                    Manager.logError(ex.toString());
                }
            }
        } else {
            try {
                if (userDelegate != null)
                    userDelegate.failedAds();
            }
            catch (Exception e) {
                Manager.logError(e.toString());
            }
        }

    }

    @Override
    public void receivedAds() {

        try {
            if (userDelegate != null)
                userDelegate.receivedAds();
        } catch (Exception e) {
            Manager.logError(e.toString());
        }
    }

}
