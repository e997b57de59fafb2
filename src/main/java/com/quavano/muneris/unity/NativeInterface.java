package com.quavano.muneris.unity;

import environment.SystemParameters;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

/**
 * Bridge between Unity C# scripts and Android native features.
 */
public class NativeInterface
{
    // Index of the last dialog button clicked
    private static int alertIndex = -1;

    // Brings up a native alert view with the given title, message, and buttons
    public static void displayNativeMessage(String title, String message, String buttonList)
    {
        // Build alert view
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(message);

        // Parse out separate button names
        String[] buttonNames = buttonList.split(";");

        // Listener for button clicks
        class AlertListener implements DialogInterface.OnClickListener
        {
            final int index;

            public AlertListener(int index)
            {
                super();
                this.index = index;
            }

            public void onClick(DialogInterface dialog, int which)
            {
                // The clicked position is stored for getAlertIndex to poll.
                alertIndex = index;
            }
        }

        // Set up buttons
        if (buttonNames.length > 0)
        {
            // Buttons map by position: the first is positive (0), the second neutral (1), the
            // third negative (2), and names beyond three are ignored. An empty buttonList still
            // splits into one empty name, giving a single blank button.
            builder.setPositiveButton(buttonNames[0], new AlertListener(0));
        }

        if (buttonNames.length > 1)
        {
            builder.setNeutralButton(buttonNames[1], new AlertListener(1));
        }

        if (buttonNames.length > 2)
        {
            builder.setNegativeButton(buttonNames[2], new AlertListener(2));
        }

        // Reset clicked button tracking
        alertIndex = -1;

        // Create alert on the UI thread
        class Runner implements Runnable
        {
            public void run()
            {
                builder.create().show();
            }
        }

        // The builder is filled on the calling thread; only create and show run on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runner());
    }

    // Returns the index of the last button clicked, if any
    public static int getAlertIndex()
    {
        // -1 means no button of the latest dialog has been pressed, including when it was
        // cancelled without a button.
        return alertIndex;
    }

    // Returns the current device's country code, if available
    public static String getNativeDeviceCountry()
    {
        String country = Locale.getDefault().getCountry();

        return country == null ? "UNKNOWN_COUNTRY" : country;
    }

    // Returns an Android ID number for this device, if available
    public static String getNativeDeviceID()
    {
        // Get Android ID for this device
        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        String id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);

        // A placeholder string replaces null, so callers never receive null.
        return id == null ? "UNKNOWN_ANDROID_ID" : id;
    }

    // Returns the current device's language code, if available
    public static String getNativeDeviceLanguage()
    {
        // This is the three-letter ISO 639-2 code, such as "eng", not the two-letter form.
        String language = Locale.getDefault().getISO3Language();

        return language == null ? "UNKNOWN_LANGUAGE" : language;
    }

    // Returns the device's MAC address, if available
    public static String getNativeMACAddress()
    {
        WifiManager manager = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();

        String address = SystemParameters.getMacAddress(info);

        // A placeholder string replaces a null address.
        return address == null ? "UNKNOWN_MAC_ADDRESS" : address;
    }
}
