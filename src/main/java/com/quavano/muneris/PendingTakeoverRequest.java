package com.quavano.muneris;

import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.interfaces.TakeoverPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Does the same retry mediation for takeover loads. On failure it excludes the current plugin's
 * lowercased simple class name and calls Manager.loadTakeover again, up to three times. After
 * that, or when a retry throws, it reports the failure to the app's delegate. nextAttempt updates
 * which plugin a later failure blames. Completion and finish calls go straight through to the
 * app's delegate.
 */
public class PendingTakeoverRequest implements TakeoverDelegate {

    TakeoverPlugin currentPlugin;
    TakeoverDelegate userDelegate;
    List<String> exclusions = new ArrayList<String>();
    String zone;
    /**
     * Counts down on each retry; at 0 the next failure goes to the app's delegate.
     */
    int retries = 3;

    public PendingTakeoverRequest(TakeoverPlugin plugin, TakeoverDelegate delegate, String zone) {
        this.currentPlugin = plugin;
        this.userDelegate = delegate;
        this.zone = zone;
    }
    public void nextAttempt(TakeoverPlugin plugin) {
        currentPlugin = plugin;
    }
    /**
     * Unlike the failure paths, exceptions from the delegate here reach the caller.
     */
    @Override
    public void takeoverFinished(Map<String, Object> data) {
        if (userDelegate != null)
            userDelegate.takeoverFinished(data);
    }

    /**
     * With no app delegate this returns true.
     */
    @Override
    public boolean takeoverLoadCompleted(Map<String, Object> data) {
        if (userDelegate != null)
            return userDelegate.takeoverLoadCompleted(data);
        return true;
    }

    @Override
    public void takeoverLoadFailed() {
        if (retries > 0) {
            Manager.logError("Loading of Takeover from plugin " + currentPlugin.getClass().getName() + " failed. Retrying mediation...");
            retries--;
            // The exclusion is the simple class name, lowercased, as mediation compares it.
            exclusions.add(currentPlugin.getClass().getSimpleName().toLowerCase());
            try {
                Manager.loadTakeover(zone, this, exclusions);
            } catch (Exception e) {
                Manager.logError(e.toString());
                try {
                    if (userDelegate != null)
                        userDelegate.takeoverLoadFailed();
                } catch (Exception ex) {
                    Manager.logError(ex.toString());
                }
            }
        } else {
            try {
                if (userDelegate != null)
                    userDelegate.takeoverLoadFailed();
            } catch (Exception e) {
                Manager.logError(e.toString());
            }
        }

    }
}
