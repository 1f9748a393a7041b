package com.dalratro.x_igent_app.ble.profile;

/**
 * Events a BleManager reports to its owner (the profile service).
 */
public interface BleManagerCallbacks {

    /**
     * The GATT link to the device is up; services are not discovered yet.
     */
    void onDeviceConnected();

    /**
     * Services were discovered and the required service is present.
     */
    void onServicesDiscovered();

    /**
     * All initialization requests were run; the device can be used.
     */
    void onDeviceReady();

    /**
     * The link is down, whether asked for or lost.
     */
    void onDeviceDisconnected();

    /**
     * Battery level (percent) read or notified by the device's Battery Service.
     */
    void onBatteryValueReceived(int value);

    /**
     * A GATT operation failed, or the device lacks the required service.
     */
    void onError(String message, int errorCode);
}
