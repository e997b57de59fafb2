/*
 * Wraps the private shared preferences store named com.w3i.advertiser to read a stored device id
 * and a first-run flag, logging which case was found.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the advertiser values kept in the application's shared preferences.
 */
public class SharedPreferenceManager
{
	private static final String sharedPrefsIdentifier = "com.w3i.advertiser";
	/**
	 * Opened once in the constructor, and both getters read from it.
	 */
	private final SharedPreferences sharedPreferences;
	
    public SharedPreferenceManager(Context context)
    {
    	sharedPreferences = context.getSharedPreferences(sharedPrefsIdentifier, Context.MODE_PRIVATE);
    }
        
	public String getW3iDeviceId() 
	{
		String w3iDeviceId=null;
		
		// A missing key reads as null, and that null is what the caller gets back; no id is
		// generated here.
		if(sharedPreferences.getString("W3iDeviceId", null)!=null)
		{
			w3iDeviceId=sharedPreferences.getString("W3iDeviceId", null);
			Log.i("W3iDeviceId was found in shared preferences.  This is a known device.");
		}
		else
		{
			Log.i("W3iDeviceId was not found in shared preferences. Generating a new id.");
		}			    
		
		return w3iDeviceId;
	}
    
	protected boolean isFirstRun() 
	{
		boolean firstRun = false;
		try 
		{
			// A missing FirstRun key counts as a first run, and nothing here writes it. A
			// non-boolean stored value leaves the result false.
			firstRun = sharedPreferences
					.getBoolean("FirstRun", true);
			if (firstRun) 
			{
				Log.i("Run Status: Application is running for first time!");
			} 
			else 
			{
				Log.i("Run Status: This is not a first run of the application.");
			}
		} 
		catch (ClassCastException cce) 
		{
			Log.e("Class Cast Exception in module isFirstRun: " + cce);
		}
		
		return firstRun;
	}
}
