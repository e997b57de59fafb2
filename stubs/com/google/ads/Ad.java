package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's ad type, which the listener callbacks name.
 */
public interface Ad {
}
