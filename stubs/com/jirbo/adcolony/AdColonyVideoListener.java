package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's callback after a show, whether a video played or not.
 */
public interface AdColonyVideoListener
{
   void onAdColonyVideoFinished();
}
