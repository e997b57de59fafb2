package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's featured app, which its callers only pass on.
 */
public class TapjoyFeaturedAppObject {
}
