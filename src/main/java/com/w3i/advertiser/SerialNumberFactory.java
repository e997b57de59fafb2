/*
 * Looks up the device serial number once, when the class is first loaded, by reading the static
 * SERIAL field of android.os.Build through reflection. It then hands out that cached value.
 */
package com.w3i.advertiser;

import java.lang.reflect.Field;

class SerialNumberFactory
{
    /**
     * Stays null when the lookup fails in any way, because each catch branch only logs.
     */
    private static String serialNumber;

    public static String getSerialNumber()
    {
        return SerialNumberFactory.serialNumber;
    }

    static
    {
        initSerialNumberCompatibility();
    }

    private static void initSerialNumberCompatibility()
    {
    	
        try
        {
            Class c = Class.forName("android.os.Build");
            if (c != null)
            {
                Field f = c.getField("SERIAL");

                // SERIAL is a static field, so the object passed to get is ignored.
                String serial = (String)f.get(c);
                Log.d("Serial Number is: " + serial);
                SerialNumberFactory.serialNumber = serial;
            }
        } catch (ClassNotFoundException cnfe)
        {
            Log.d("android.os.Build does not exist.  Cannot get SERIAL number.");
        } catch (SecurityException se)
        {
            Log.d("A security exception prevented the Serial Number from being retrieved.");
        } catch (NoSuchFieldException nsfe)
        {
            Log.d("Serial Number field does not exist;  Must be an older os version.");
        } catch (Exception e)
        {
            Log.d("Serial Number not found; Must be an older os version.");
        }
    }
}
