package com.w3i.offerwall.business;

/**
 * An offer as Offer/Featured/Get returns it.
 */
public class OfferFull extends OfferBasic
{
}
