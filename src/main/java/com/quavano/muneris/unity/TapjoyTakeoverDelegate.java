/*
 * Receives callbacks for takeovers started by TapjoyInterface.loadTakeover and writes the outcome
 * into TapjoyInterface.takeoverStatus, which Unity polls.
 */
package com.quavano.muneris.unity;

import com.quavano.muneris.interfaces.TakeoverDelegate;

import java.util.Map;

/**
 * The Unity interface for Tapjoy takeover ads
 *
 */
class TapjoyTakeoverDelegate implements TakeoverDelegate {

    @Override
    public void takeoverFinished(Map<String, Object> arg0) {
        // A finished takeover sets the status back to updating, not to done.
        TapjoyInterface.takeoverStatus = TapjoyInterface.TJC_STATUS_UPDATING;
    }

    @Override
    public boolean takeoverLoadCompleted(Map<String, Object> arg0) {
        TapjoyInterface.takeoverStatus = TapjoyInterface.TJC_STATUS_DONE;
        return false;
    }

    @Override
    public void takeoverLoadFailed() {
        TapjoyInterface.takeoverStatus = TapjoyInterface.TJC_STATUS_ERROR;
    }

}
