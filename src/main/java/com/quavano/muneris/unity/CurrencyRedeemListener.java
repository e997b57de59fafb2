/*
 * Receives the result of a W3i currency redeem that W3iInterface.getPoints starts, and records it
 * in W3iInterface's shared static fields. It cancels the timeout timer it was given, adds the
 * redeemed amounts to totalCurrency and sets pointStatus to done, or to error when no balance list
 * arrives.
 */
package com.quavano.muneris.unity;

import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.business.Balance;

import java.util.List;
import java.util.Timer;

/**
 * W3i currency redeem listener
 *
 */
class CurrencyRedeemListener implements W3iCurrencyListener {
    private final Timer timer;

    CurrencyRedeemListener(Timer timer) {
        this.timer = timer;
    }

    @Override
    public void onRedeem(List<Balance> balances) {
        // Cancelling stops the pending five-second timeout task, so it never runs for this redeem.
        timer.cancel();
        if (balances != null) {
            int total = W3iInterface.totalCurrency;
            for (Balance balance : balances) {
                // Amounts arrive as decimal strings: with 5 already stored and balances "10" and
                // "3", the total becomes 18; a non-numeric amount makes parseInt throw.
                total += Integer.parseInt(balance.getAmount(), 10);
            }

            // The sum stays in totalCurrency until W3iInterface.queryPoints returns it and clears
            // it.
            W3iInterface.totalCurrency = total;
            // W3iInterface status: done
            W3iInterface.pointStatus = W3iInterface.STATUS_DONE;
        } else {
            // W3iInterface status: error
            W3iInterface.pointStatus = W3iInterface.STATUS_ERROR;
        }
    }
}
