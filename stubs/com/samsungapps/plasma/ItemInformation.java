package com.samsungapps.plasma;

/**
 * Stand-in for the Samsung Apps in-app purchase SDK's item details, which cannot be had here.
 * The stand-in store lists no items, so it never makes one.
 */
public class ItemInformation {
}
