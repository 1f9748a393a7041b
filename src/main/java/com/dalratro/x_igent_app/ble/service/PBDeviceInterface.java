package com.dalratro.x_igent_app.ble.service;

/**
 * Binder contract through which the app's clients drive the badge; both calls write one byte to a
 * GATT characteristic.
 */
public interface PBDeviceInterface {

    /**
     * Method to send user status to Badge
     * @param userStatus (Normal : 0 / Emergency : 1)
     */
    void sendUserStatus(int userStatus);

    /**
     * Method to send a disconnect request to the device
     * @param willDisconnect value, 'true' if it will disconnect from phone
     */
    void sendDisconnectDevice(boolean willDisconnect);

}
