/*
 * Reads display metrics and sorts the screen into one of four layout classes stored in static
 * fields shared by all callers. adjustScreenOrientation applies the configured orientation: it
 * locks the activity when portrait or landscape is set, or follows the device when undefined. It
 * then records a position code from the pixel size. getDeviceScreenSize works on its own and
 * derives physical inches and a diagonal rounded to one decimal.
 */
package com.w3i.offerwall.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.ViewGroup;

import com.w3i.offerwall.ui.DeviceScreenSize;
import com.w3i.offerwall.util.Log;

public class DensityManager
{
	/**
	 * Layout code: 1 means portrait under 500 px high, 2 portrait over 500, 3 landscape under 500
	 * px wide, and 4 landscape over 500. An exact 500 leaves the previous value in place.
	 */
	private static int currentPosition = 0;
	private static final int SCREEN_WIDTH = 500 ;
	/**
	 * Density plus 0.5, recomputed by adjustScreenOrientation.
	 */
	private static float scale = 0;
	/**
	 * Replaced by every call that takes an Activity. The no-argument pixel getters read it, so one
	 * of those calls must run first.
	 */
	private static DisplayMetrics metrics = null;
	/**
	 * Starts at 0, which equals Configuration.ORIENTATION_UNDEFINED, so the device's own
	 * orientation is followed until set.
	 */
	private static int orientation = 0;

	public static void setW3iOrientation(int w3iOrientation)
	{
		// Only the three Configuration constants are accepted. Any other value is logged and the
		// previous setting kept.
		if (w3iOrientation == Configuration.ORIENTATION_PORTRAIT || w3iOrientation == Configuration.ORIENTATION_LANDSCAPE || w3iOrientation == Configuration.ORIENTATION_UNDEFINED)
			orientation = w3iOrientation;

		else
		{
			Log.e(" Please Enter ProperOrientation Mode Value");
		}

	}
	public static int getW3iOrientation()
	{
		return orientation;
	}




	public static int getOrientation()
	{
		return currentPosition;
	}

	public static int getHeightPixels()
	{
		return metrics.heightPixels;
	}
	public static int getWidthPixels()
	{
		return  metrics.widthPixels;
	}
	public static int getHeightPixels(Activity activity)
	{
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
	public static int getWidthPixels(Activity activity)
	{
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	public static DeviceScreenSize getDeviceScreenSize(Activity activity)
	{
		DeviceScreenSize deviceScreenSize = null;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float widthInches = 0;
		float heightInches = 0;
		int height, width;
		float diagonalInches;

		// In a 90 or 270 degree rotation the pixel axes are swapped relative to the panel's dpi
		// axes, so width is divided by ydpi and height by xdpi.
		int rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
		if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
		{
			width = displayMetrics.widthPixels;
			height = displayMetrics.heightPixels;

			widthInches = width / displayMetrics.xdpi;
			heightInches = height / displayMetrics.ydpi;

			// Rounds to one decimal. For example, 480x800 at 240 dpi gives 2.0 by 3.333 inches;
			// sqrt(15.11)=3.887, and floor(38.87+0.5)/10=3.9.
			diagonalInches = (float) Math.floor((float) Math.sqrt(((widthInches * widthInches) + (heightInches * heightInches))) * 10 + 0.5) / 10;
		}
		else
		{
			width = displayMetrics.widthPixels;
			height = displayMetrics.heightPixels;

			widthInches = width / displayMetrics.ydpi;
			heightInches = height / displayMetrics.xdpi;
			diagonalInches = (float) Math.floor((float) Math.sqrt(((widthInches * widthInches) + (heightInches * heightInches))) * 10 + 0.5) / 10;
		}
		
		deviceScreenSize = new DeviceScreenSize();
		deviceScreenSize.setHeightPixels(displayMetrics.heightPixels);
		deviceScreenSize.setWidthPixels(displayMetrics.widthPixels);
		deviceScreenSize.setWidthInches(widthInches);
		deviceScreenSize.setHeightInches(heightInches);
		deviceScreenSize.setDiagonalInches(diagonalInches);
		deviceScreenSize.setDensity(displayMetrics.density);


		return deviceScreenSize;
	}
	public static float getScale(Context context)
	{
		// The added 0.5 is kept in the result. For example, density 1.5 returns 2.0, not 1.5.
		return (context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void adjustScreenOrientation(final Activity activity, final ViewGroup layout)
	{
		final Context context = activity.getApplicationContext();
		scale = context.getResources().getDisplayMetrics().density;
		scale = scale + 0.5f;
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Undefined follows the current configuration without locking. The later checks then match
		// nothing, because the setting is still undefined.
		if (getW3iOrientation() == Configuration.ORIENTATION_UNDEFINED)
		{
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				switchToPortraitMode(activity,layout );
			}
			else
			{
				switchToLandScapeMode(activity, layout);
			}
		}
		if (getW3iOrientation() == Configuration.ORIENTATION_PORTRAIT)
		{
			// A fixed setting locks the activity's orientation before the layout class is
			// computed.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			switchToPortraitMode(activity,layout );
		}

		if (getW3iOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			switchToLandScapeMode(activity, layout);
		}
	}

	private static void switchToPortraitMode(Activity activity, ViewGroup layout)
	{
		try {
			if(layout != null ) layout.setBackgroundColor(Color.WHITE);
		}catch (Exception e) {
			Log.e("Exception caught in DensityManager in switchToPortraitMode:"+e);
		}
		// Portrait mode is classified by height against the 500 px threshold.
		if (getHeightPixels(activity) < SCREEN_WIDTH) // Portrait mode when
																// height < 500
		{
			currentPosition = 1;
		}

		else if (getHeightPixels(activity) > SCREEN_WIDTH) // Portrait mode when height > 500
		{
			currentPosition = 2;
		}

	}

	private static void switchToLandScapeMode( Activity activity, ViewGroup layout)
	{
		if (layout != null)
		{
			try
			{
				layout.setBackgroundColor(Color.WHITE);
			}
			catch (Exception e)
			{
				Log.e("Exception caught in DensityManager in switchToLandscapeMode:"+e);
			}
		}

		// Landscape mode is classified by width instead.
		if (getWidthPixels(activity) < SCREEN_WIDTH) // Landscape mode when width < 500
		{
			currentPosition = 3;
		}
		else if (getWidthPixels(activity) > SCREEN_WIDTH) // Landscape mode when width > 500
		{
			currentPosition = 4;
		}
		return ;
	}
}
