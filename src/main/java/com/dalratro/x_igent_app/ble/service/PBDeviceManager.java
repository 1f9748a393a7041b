/*
 * Connects to the panic button's GATT service, checks that it offers the button, user-status and
 * disconnect characteristics, and turns their traffic into PBDeviceManagerCallbacks calls.
 * isRequiredServiceSupported caches the three characteristics, which initGatt and the two send
 * methods then use. initGatt queues notification requests on the button and disconnect
 * characteristics. The device's write confirmations and notifications come back as single signed
 * bytes through the gatt callback and are passed on as callback calls. The cached characteristics
 * are cleared on disconnection, so the send methods have nothing to write to until the service is
 * found again.
 */
package com.dalratro.x_igent_app.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.dalratro.x_igent_app.ble.profile.BleManager;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * <p>BleManager for Panic Button  BLE Service and does all logic transactions</p>.
 */
public class PBDeviceManager extends BleManager<PBDeviceManagerCallbacks> {
    private final String TAG = "PBDeviceManager";
    /**
     * Panic Button service and its characteristics
     */
    public final static UUID LBS_UUID_SERVICE = UUID.fromString("820f1523-8BD5-BDB1-104F-5867000004BD");
    /**
     * All three characteristics are looked up only inside LBS_UUID_SERVICE.
     */
    public final static UUID LBS_UUID_BUTTON_CHAR = UUID.fromString("820f1524-8BD5-BDB1-104F-5867000004BD");
    public final static UUID LBS_UUID_USER_STATUS_CHAR = UUID.fromString("820f1525-8BD5-BDB1-104F-5867000004BD");
    public final static UUID LBS_UUID_DEVICE_DISCONNECT_CHAR = UUID.fromString("820f1526-8BD5-BDB1-104F-5867000004BD");

    /**
     * Set by isRequiredServiceSupported and reset to null on disconnection; null means the
     * characteristic was not found or the link is down.
     */
    private BluetoothGattCharacteristic mButtonCharacteristic, mUserStatusCharacteristic, mDeviceDisconnectCharacteristic;

    public PBDeviceManager(final Context context) {
        super(context);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }

    /**
     * BluetoothGatt callbacks object.
     */
    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected Queue<Request> initGatt(final BluetoothGatt gatt) {
            final LinkedList<Request> requests = new LinkedList<>();
            // push adds at the head of the list, so the disconnect-characteristic request ends up
            // first in the returned queue and the button request second.
            requests.push(Request.newEnableNotificationsRequest(mButtonCharacteristic));
            requests.push(Request.newEnableNotificationsRequest(mDeviceDisconnectCharacteristic));
            return requests;
        }

        @Override
        public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            // When the service is absent the three fields keep whatever they held before, and the
            // checks below judge those values.
            final BluetoothGattService service = gatt.getService(LBS_UUID_SERVICE);
            if (service != null) {
                mButtonCharacteristic = service.getCharacteristic(LBS_UUID_BUTTON_CHAR);
                mUserStatusCharacteristic = service.getCharacteristic(LBS_UUID_USER_STATUS_CHAR);
                mDeviceDisconnectCharacteristic = service.getCharacteristic(LBS_UUID_DEVICE_DISCONNECT_CHAR);
            }

            // Both written characteristics must list PROPERTY_WRITE; one that only allows
            // write-without-response fails this test.
            boolean writeStatusRequest = false;
            if (mUserStatusCharacteristic != null) {
                final int rxProperties = mUserStatusCharacteristic.getProperties();
                writeStatusRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            boolean writeDeviceDisconnectRequest = false;
            if (mDeviceDisconnectCharacteristic != null) {
                final int rxProperties = mDeviceDisconnectCharacteristic.getProperties();
                writeDeviceDisconnectRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            // The button characteristic only has to exist; no property of it is checked here.
            return mButtonCharacteristic != null
                    && mUserStatusCharacteristic != null && writeStatusRequest
                    && mDeviceDisconnectCharacteristic != null && writeDeviceDisconnectRequest
                    ;
        }

        @Override
        protected void onDeviceDisconnected() {
            mButtonCharacteristic = null;
            mUserStatusCharacteristic = null;
            mDeviceDisconnectCharacteristic = null;
        }

        @Override // Untuk write ke device
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            // Reads the first byte as signed, so a byte of 0xFF gives -1; only exactly 1 maps to
            // true below.
            final int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0);
            Log.i(TAG, "onCharacteristic Write, from UUID : " + characteristic.getUuid() + "; Value : " + value);
            // A write to the button characteristic matches neither branch and is only logged.
            if (uuid.equals(LBS_UUID_USER_STATUS_CHAR))
                mCallbacks.onDataUserStatusSent(value);
            else if (uuid.equals(LBS_UUID_DEVICE_DISCONNECT_CHAR))
                mCallbacks.onDataDisconnectDeviceSent(value == 1 ? true : false);
        }

        @Override // untuk read dari device
        public void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            final int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0);
            Log.i(TAG,"onCharacteristic Notified, from UUID : " + characteristic.getUuid() + "; Value : " + value);
            // Any value other than 1, such as 0 or -1, is reported as false.
            if (uuid.equals(LBS_UUID_BUTTON_CHAR))
                mCallbacks.onDataPanicButtonReceived(value == 1 ? true : false);
            else if (uuid.equals(LBS_UUID_DEVICE_DISCONNECT_CHAR))
                mCallbacks.onDataDisconnectDeviceReceived(value == 1 ? true : false);
        }
    };



    /**
     * Sends 0x01 only for status 1; every other int, such as 2 or -1, is written as 0x00. Logs an
     * error and sends nothing when the characteristic has not been found.
     */
    public void sendUserStatus(final int userStatus) {
        if (mUserStatusCharacteristic == null)
            Log.e(TAG, "Failed, user status characteristic == null");
        else {
            byte[] data;
            if (userStatus == 1) data = new byte[]{0x01};
            else data = new byte[]{0x00};
            mUserStatusCharacteristic.setValue(data);
            writeCharacteristic(mUserStatusCharacteristic);
            Log.i(TAG, "Success, user status characteristic sent");
        }

    }

    public void sendDeviceDisconnect(final boolean willDisconnect) {
        // Unlike sendUserStatus, a missing characteristic is skipped without a log entry.
        if (mDeviceDisconnectCharacteristic != null) {
            byte[] data;
            if (willDisconnect) data = new byte[]{0x01};
            else data = new byte[]{0x00};
            mDeviceDisconnectCharacteristic.setValue(data);
            writeCharacteristic(mDeviceDisconnectCharacteristic);
        }
    }
}
