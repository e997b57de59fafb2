/*
 * Builds and caches one static Device record that describes the handset. The first call to
 * getDeviceInstance(Context) creates the manager around that context. It then fills the Device
 * from telephony, secure settings, the serial number, the Wi-Fi MAC address and stored
 * preferences. Later calls only refresh the MAC address. The context from the first call is kept,
 * so contexts passed later are ignored. The instance method getDeviceInstance(Device) replaces the
 * cached record.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Gathers data about the device running the code.
 **/

public class DeviceManager {

    // Static Members
    private static DeviceManager deviceManager;
    /**
     * Shared cache returned by every getDeviceInstance call. It is set by the first static call,
     * or replaced by getDeviceInstance(Device).
     */
    private static Device device;

    // Class Members
    private Context context;
    private final boolean IS_CHECKING_ROOTED = false;

    // Constructors
    private DeviceManager(Context context) {
        this.context = context;
    }

    // Private Methods
    private String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getAndroidSerialNumber() {
        return SerialNumberFactory.getSerialNumber();
    }

    private String getDeviceId() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two managers or two Device records.
     */
    public static synchronized Device getDeviceInstance(Context context) {
        if (deviceManager == null)
            deviceManager = new DeviceManager(context);

        if (device == null) {
            device = new Device();
            device.setAndroidDeviceID(deviceManager.getDeviceId());
            device.setAndroidID(deviceManager.getAndroidId());
            device.setAndroidSerialNumber(deviceManager.getAndroidSerialNumber());
            device.setHacked(deviceManager.isHacked());
            device.setWlanMacAddress(deviceManager.getMacAddress());
            device.setW3iDeviceId(deviceManager.getW3iDeviceId());
            device.setDeviceName(Build.MODEL);
            device.setOsVersion(Build.VERSION.SDK);
            device.setUsingSdk(true);
        } else {
            // The MAC address is re-read on every call while the other fields stay cached. It
            // comes back null without Wi-Fi permission or an active Wi-Fi network.
            device.setWlanMacAddress(deviceManager.getMacAddress());
        }

        return device;
    }

    private String getMacAddress() {
        return NetworkConnectionManager.getInstance(context).getMacAddress();
    }

    private String getW3iDeviceId() {
        return new SharedPreferenceManager(context).getW3iDeviceId();
    }

    /**
     * Rooted-device detection is disabled.
     *
     * @return always false.
     */
    private boolean isHacked() {
        return false;
    }

    /**
     * Replaces the cached Device for all later static calls. A null argument makes the next static
     * call rebuild the record from scratch.
     */
    protected Device getDeviceInstance(Device newDevice) {
        device = newDevice;
        return device;
    }
}
