package com.w3i.offerwall.business;

/**
 * A rule the server found broken by a request; kept by ViolationManager.
 */
public class Violation
{
}
