package com.dalratro.x_igent_app.ble.service;

import com.dalratro.x_igent_app.ble.profile.BleManagerCallbacks;

public interface PBDeviceManagerCallbacks extends BleManagerCallbacks {
    /**
     * Callback indicating that device sent a button state
     * @param isPressed button state
     */
    void onDataPanicButtonReceived(boolean isPressed);

    /**
     * Receives the signed byte read back from the characteristic after the write, so it is 0 or 1
     * for values this manager sent.
     */
    void onDataUserStatusSent(int status);

    /**
     * Callback indicating that the disconnect state was written to the device
     * @param willDisconnect state
     */
    void onDataDisconnectDeviceSent(final boolean willDisconnect);

    /**
     * Callback indicating device want to disconnect
     * @param willDisconnect state
     */
    void onDataDisconnectDeviceReceived(final boolean willDisconnect);
}
