package com.dalratro.x_igent_app.ble.profile;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Queue;
import java.util.UUID;

/**
 * Connects to one BLE device over GATT and runs a profile's requests; each profile subclasses it.
 * Connect, discover services, ask the profile whether its service is there, run the profile's
 * init requests (then read the battery level when the device has a Battery Service) and report
 * ready. Notifications and write confirmations go to the profile's gatt callback, state changes
 * to {@link #mCallbacks}. Every event is handed on on the main thread.
 */
public abstract class BleManager<T extends BleManagerCallbacks> {
    private static final String TAG = "BleManager";

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final Handler mHandler;
    private BluetoothGatt mBluetoothGatt;
    private boolean mConnected;

    /**
     * The owner told about connection state, readiness, battery and errors.
     */
    protected T mCallbacks;

    public BleManager(final Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The profile's callback object, used for every connection made by this manager.
     */
    protected abstract BleManagerGattCallback getGattCallback();

    public void setGattCallbacks(final T callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Opens a GATT connection to the device; does nothing while already connected.
     */
    public void connect(final BluetoothDevice device) {
        if (mConnected)
            return;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        Log.d(TAG, "connect to " + device.getAddress());
        mBluetoothGatt = device.connectGatt(mContext, false, getGattCallback());
    }

    /**
     * Asks for the link to be closed; onDeviceDisconnected follows. Does nothing when not connected.
     */
    public void disconnect() {
        if (mConnected && mBluetoothGatt != null) {
            Log.d(TAG, "disconnect");
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Releases the GATT client; no callbacks follow.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnected = false;
    }

    /**
     * Writes the value already set on the characteristic; the profile hears of it through
     * BleManagerGattCallback.onCharacteristicWrite(gatt, characteristic).
     */
    protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null)
            return false;
        return gatt.writeCharacteristic(characteristic);
    }

    private boolean enableNotifications(final BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
            return false;
        gatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor == null)
            return false;
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        Log.d(TAG, "enable notifications on " + characteristic.getUuid());
        return gatt.writeDescriptor(descriptor);
    }

    private boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0)
            return false;
        return gatt.readCharacteristic(characteristic);
    }

    /**
     * One GATT operation of the init queue.
     */
    protected static final class Request {
        private enum Type {
            ENABLE_NOTIFICATIONS,
            READ
        }

        private final Type type;
        private final BluetoothGattCharacteristic characteristic;

        private Request(final Type type, final BluetoothGattCharacteristic characteristic) {
            this.type = type;
            this.characteristic = characteristic;
        }

        /**
         * Turns notifications on: enables them locally and writes the CCCD descriptor.
         */
        public static Request newEnableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
            return new Request(Type.ENABLE_NOTIFICATIONS, characteristic);
        }

        private static Request newReadRequest(final BluetoothGattCharacteristic characteristic) {
            return new Request(Type.READ, characteristic);
        }
    }

    /**
     * GATT callback of a profile: the profile says which service it needs and which requests set
     * the device up, and receives the notifications and write confirmations.
     */
    protected abstract class BleManagerGattCallback extends BluetoothGattCallback {
        private Queue<Request> mInitQueue;
        private boolean mInitInProgress;

        /**
         * Called after service discovery; true when the device has everything the profile needs.
         */
        protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        /**
         * Requests run one after another once the service is known to be supported.
         */
        protected abstract Queue<Request> initGatt(BluetoothGatt gatt);

        /**
         * The link is down; drop what was taken from the services.
         */
        protected abstract void onDeviceDisconnected();

        /**
         * A characteristic write was confirmed by the device.
         */
        protected void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        }

        /**
         * A notification arrived on a characteristic of the profile.
         */
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onConnectionStateChange status " + status + ", state " + newState);
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        mConnected = true;
                        mCallbacks.onDeviceConnected();
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A failed connect or a lost link ends here with a non-zero status.
                        if (status != BluetoothGatt.GATT_SUCCESS)
                            mCallbacks.onError("Error on connection state change", status);
                        mConnected = false;
                        mInitInProgress = false;
                        mInitQueue = null;
                        onDeviceDisconnected();
                        mCallbacks.onDeviceDisconnected();
                    } else if (status != BluetoothGatt.GATT_SUCCESS) {
                        mCallbacks.onError("Error on connection state change", status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        mCallbacks.onError("Error on discovering services", status);
                        return;
                    }
                    if (isRequiredServiceSupported(gatt)) {
                        mCallbacks.onServicesDiscovered();
                        mInitInProgress = true;
                        mInitQueue = initGatt(gatt);
                        final BluetoothGattService batteryService = gatt.getService(BATTERY_SERVICE);
                        if (batteryService != null) {
                            final BluetoothGattCharacteristic batteryLevel = batteryService.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC);
                            if (batteryLevel != null) {
                                mInitQueue.add(Request.newReadRequest(batteryLevel));
                                mInitQueue.add(Request.newEnableNotificationsRequest(batteryLevel));
                            }
                        }
                        nextRequest();
                    } else {
                        mCallbacks.onError("Device is not supported", status);
                        disconnect();
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS)
                        mCallbacks.onError("Error on writing descriptor", status);
                    nextRequest();
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            onRead(characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value, final int status) {
            onRead(characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // The value is taken now: a later write may replace it before the main thread runs.
            final byte[] value = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        characteristic.setValue(value);
                        onCharacteristicWrite(gatt, characteristic);
                    } else {
                        mCallbacks.onError("Error on writing characteristic", status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            onNotification(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            onNotification(gatt, characteristic, value);
        }

        private void onRead(final BluetoothGattCharacteristic characteristic, final byte[] value, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        characteristic.setValue(value);
                        if (BATTERY_LEVEL_CHARACTERISTIC.equals(characteristic.getUuid()))
                            mCallbacks.onBatteryValueReceived(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                    } else {
                        mCallbacks.onError("Error on reading characteristic", status);
                    }
                    nextRequest();
                }
            });
        }

        /**
         * The value travels with the event: a press and its release can come in quick succession
         * on the same characteristic.
         */
        private void onNotification(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    characteristic.setValue(value);
                    if (BATTERY_LEVEL_CHARACTERISTIC.equals(characteristic.getUuid()))
                        mCallbacks.onBatteryValueReceived(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                    else
                        onCharacteristicNotified(gatt, characteristic);
                }
            });
        }

        /**
         * Runs the next init request; when none is left the device is ready. A request that
         * cannot start gets no callback, so the one after it is run at once.
         */
        private void nextRequest() {
            final Request request = mInitQueue != null ? mInitQueue.poll() : null;
            if (request == null) {
                if (mInitInProgress) {
                    mInitInProgress = false;
                    mCallbacks.onDeviceReady();
                }
                return;
            }
            boolean started = false;
            switch (request.type) {
                case ENABLE_NOTIFICATIONS:
                    started = enableNotifications(request.characteristic);
                    break;
                case READ:
                    started = readCharacteristic(request.characteristic);
                    break;
            }
            if (!started)
                nextRequest();
        }
    }
}
