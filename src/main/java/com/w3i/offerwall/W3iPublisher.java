/*
 * Gives a publisher app one entry point to the offerwall features. The constructor validates the
 * application inputs and stores them, with the application context, in PublisherSharedDataManager,
 * and the other methods read them back from there. Rate and upgrade prompts build a title and
 * message from DialogInputs and show a two-button dialog that opens the market page for the stored
 * package name. Offerwall, featured offer and currency calls go to ActivityManager and
 * AsyncTaskManager, and session and release calls to SessionManager and ManagementService.
 */
package com.w3i.offerwall;

import environment.SystemParameters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.ManagementService;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.ui.CustomAlertDialog;
import com.w3i.offerwall.ui.ThemeManager;
import com.w3i.offerwall.util.Log;

/** 
 * Publisher interface that currently contains the offerwall related 
 * functionality, e.g. displaying rate-my-app and update-my-app dialogs, 
 * OfferWall, retrieving currency, etc.
 */
public class W3iPublisher 
{
	private Drawable mAlerticon = null;
	private static boolean isDialogShowing = false;
	
	/** 
	 * Initializes the application.
	 */
	public W3iPublisher(Context context, ApplicationInputs applicationInputs) 
	{
		// Validation runs before anything is stored, so a rejected call leaves the shared data
		// untouched. Each failure is logged and thrown as IllegalArgumentException: an app id of 0
		// or below, or a package name that is null or only whitespace.
		if(applicationInputs == null)
		{
			Log.e("Inputs cannot be null in W3iPublisher.intialize().");
			throw new IllegalArgumentException("Inputs cannot be null in W3iPublisher.intialize().");
		}
		if(applicationInputs.getAppId() <=0)
		{
			Log.e(applicationInputs.getAppId() + " is not a valid application id.");
			throw new IllegalArgumentException(applicationInputs.getAppId() + " is not a valid application id.");
		}
		if(applicationInputs.getPackageName() == null || applicationInputs.getPackageName().trim().equals(""))
		{
			Log.e("Package name cannot be empty or null.");
			throw new IllegalArgumentException("Package name cannot be empty or null.");
		}
		
		// The application context is kept rather than the passed one, so the stored reference is
		// not tied to a single activity.
		PublisherSharedDataManager.setContext(context.getApplicationContext());
		
		PublisherSharedDataManager.setAppId(applicationInputs.getAppId());
		PublisherSharedDataManager.setApplicationName(applicationInputs.getApplicationName());
		PublisherSharedDataManager.setPublisherUserId(applicationInputs.getPublisherUserId());
		PublisherSharedDataManager.setPackageName(applicationInputs.getPackageName());
		
		mAlerticon = new ImageService().getDrawableImage(PublisherSharedDataManager.getContext(), "w3i_logo.png");
	}

	/**
	 * Used to enable or disable logging.
	 */
	public void enableLogging(boolean consoleLogging) 
	{
		Log.enableLogging(consoleLogging);
	}
	
	/**
	 * This return theme manager object, which allow users to set a custom theme for OfferWall.
	 */
	public ThemeManager getThemeManager()
	{
		return ThemeManager.getInstance();
	}
	
	/**
	 * Builds a dialog telling the user there is no network connectivity,
	 * offering to open the Wi-Fi settings.
	 */
	public static CustomAlertDialog dialogNoInternetConnectivity(final Context context, Drawable... icon) 
	{
		Drawable localIcon;
		// Called with no icon, the varargs array is empty and the bundled w3i_icon.png is loaded;
		// otherwise only the first icon is used.
		if (icon == null || icon.length <= 0) 
		{
			localIcon = new ImageService().getDrawableImage(context,
					"w3i_icon.png");
		} 
		else 
		{
			localIcon = icon[0];
		}
		CustomAlertDialog alert = new CustomAlertDialog(context,
				"W3i Mobile Solutions", "No Network Connectivity", "Dismiss",
				"Connect", localIcon,
				new CustomAlertDialog.ReadyListener() 
		{

					@Override
					public void onPositiveButtonClick() 
					{
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS);
						// The passed context may not be an Activity, and starting an activity from
						// a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}

					@Override
					public void onNegativeButtonClick() 
					{					
					}
				});
		Log.e("Internet Connection Status: No Internet Connection");
		return alert;
	}

	/**
	 * Ends the current session.
	 */
	public void endSession()
	{
		SessionManager.endSession();
	}
	
	public void createSession()
	{
		SessionManager.createSession();
	}
	
	/**
	 * Releases resources obtained by this Publisher.
	 */
	public void release()
	{
		ManagementService.getInstance().release();
	}

	/**
	 * Used to open rate my app dialog for rating application at market.
	 */
	public void rateMyApp(final Activity currentContext,
			DialogInputs dialogInputs, W3iClickListener onResultListener) 
	{
		String pkgName = PublisherSharedDataManager.getPackageName();
		String appName = PublisherSharedDataManager.getApplicationName();
		// The package name comes from the stored shared data, and a merely blank name also raises
		// NullPointerException here.
		if (pkgName == null || pkgName.trim().equals("")) 
		{
			throw new NullPointerException(
					"Package name cannot be empty or null in dialog inputs.");
		}
		// A null currency name falls back to Currency in the title and to lowercase currency
		// inside the sentence.
		String currencyName = (dialogInputs.getCurrencyName() == null) ? "Currency"
				: dialogInputs.getCurrencyName();
		String currencyNameInSentence = (dialogInputs.getCurrencyName() == null) ? "currency"
				: dialogInputs.getCurrencyName();
		String title = "Earn FREE " + currencyName;
		// A currency amount of 0 is shown as free. For example, app name Puzzle, amount 50 and
		// currency Gems give: If you like Puzzle, please rate it and earn 50 Gems. A null app name
		// reads this app, but an empty one is used as is.
		String message = "If you like "
				+ ((appName == null) ? "this app" : appName)
				+ ", please rate it and earn "
				+ ((dialogInputs.getCurrencyAmount() == 0) ? "free"
						: dialogInputs.getCurrencyAmount()) + " "
				+ currencyNameInSentence + ".";
		showRateUpgradeDialog(currentContext, dialogInputs.getIcon(), pkgName,
				title, message, onResultListener);
	}

	/**
	 * Used to open update my app dialog for updating application automatically at android market.
	 */
	public void upgradeMyApp(Activity currentContext,
			DialogInputs dialogInputs, W3iClickListener onResultListener) 
	{
		String pkgName = PublisherSharedDataManager.getPackageName();
		String appName = PublisherSharedDataManager.getApplicationName();
		if (pkgName == null || pkgName.trim().equals("")) 
		{
			throw new NullPointerException(
					"Package name cannot be empty or null in dialog inputs.");
		}
		String currencyName = (dialogInputs.getCurrencyName() == null) ? "Currency"
				: dialogInputs.getCurrencyName();
		String currencyNameInSentence = (dialogInputs.getCurrencyName() == null) ? "currency"
				: dialogInputs.getCurrencyName();
		String title = "Earn FREE " + currencyName;
		// Unlike rateMyApp, a blank app name also falls back to this app; with amount 0 and no
		// currency name the message ends with earn free currency.
		String message = "Enable automatic updating of "
				+ ((appName == null || appName.trim().equals("")) ? "this app"
						: appName)
				+ " at Android Market and earn "
				+ ((dialogInputs.getCurrencyAmount() == 0) ? "free"
						: dialogInputs.getCurrencyAmount()) + " "
				+ currencyNameInSentence + ".";

		showRateUpgradeDialog(currentContext, dialogInputs.getIcon(), pkgName,
				title, message, onResultListener);
	}

	private static void showRateUpgradeDialog(final Activity currentContext,
			Drawable icon, final String pkgName, String title, String message,
			final W3iClickListener onResultListener) 
	{
		// With no connection nothing is shown and the listener is never called, so the caller gets
		// no result.
		NetworkConnectionManager ncm = NetworkConnectionManager.getInstance(currentContext);
		if(ncm.isConnected())
		{
			new CustomAlertDialog(currentContext, title, message, "Cancel",
					"Ok", icon, new CustomAlertDialog.ReadyListener() 
			{
				@Override
				public void onPositiveButtonClick() 
				{
					// Opens the store page for the stored package, then reports true; Cancel
					// reports false.
					currentContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + pkgName))
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					if (onResultListener != null) 
					{
						onResultListener.onClick(true);
					}
				}

				@Override
				public void onNegativeButtonClick() 
				{
					if (onResultListener != null) 
					{
						onResultListener.onClick(false);
					}
				}
			});
		}
	}	

	/**
	 * Used for redeem currency. Call back is given using W3iListener for currency redeemed.
	 */
	public void redeemCurrency(Activity activity, W3iListener listener) 
	{
		NetworkConnectionManager.getInstance(activity);
		// Redemption runs through the shared AsyncTaskManager, which reports the outcome to the
		// given listener.
		AsyncTaskManager.getInstance().redeemCurrency(activity,listener);
	}

	/**
	 * To display offerwall
	 */
	public void showOfferWall() 
	{
		try 
		{
			// Uses the application context stored by the constructor rather than a caller-supplied
			// activity.
			Context context = PublisherSharedDataManager.getContext();
			new ActivityManager().startOfferwallActivity(context);
			Log.d("In W3iPublisher: Showing OfferWall");
		} 
		catch (Exception e) 
		{
			Log.e("There was an unexpected exception while showing the OfferWall.");
			// Any failure is logged and passed to SystemParameters.handleException instead of
			// reaching the caller.
			SystemParameters.handleException(e);
		}

	}
	
	/**
	 *  This calls Featured w3i API which shows the best suggestion for the user 
	 */
	public void showFeaturedOffer(Activity context) 
	{
		try 
		{
			// Orientation is adjusted before the connectivity check, so it happens even offline.
			// With no connection the featured offer request is skipped silently.
			DensityManager.adjustScreenOrientation(context, null);
			NetworkConnectionManager ncm = NetworkConnectionManager.getInstance(context);
			if (ncm.isConnected()) 
			{
				AsyncTaskManager.getInstance().getFeaturedOffer(context);
			} 
		} 
		catch (Exception e) 
		{
			Log.e("There was a problem calling GetFeaturedOffer: " + e);
		} 
	}
}
