package com.dalratro.x_igent_app.ble.profile;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Base of a service that keeps one BLE device connected through a BleManager and reports on it.
 * Started with the address of the device to connect to (EXTRA_DEVICE_ADDRESS). Connection state,
 * service discovery, battery level and errors go out as local broadcasts; the service stops
 * itself once the device is disconnected.
 */
public abstract class BleProfileService extends Service implements BleManagerCallbacks {
    private static final String TAG = "BleProfileService";

    public static final String BROADCAST_CONNECTION_STATE = "com.ideaplus.blepanicbutton.BROADCAST_CONNECTION_STATE";
    public static final String BROADCAST_SERVICES_DISCOVERED = "com.ideaplus.blepanicbutton.nrfblinky.BROADCAST_SERVICES_DISCOVERED";
    public static final String BROADCAST_BATTERY_LEVEL = "com.ideaplus.blepanicbutton.BROADCAST_BATTERY_LEVEL";
    public static final String BROADCAST_ERROR = "com.ideaplus.blepanicbutton.BROADCAST_ERROR";

    public static final String EXTRA_DEVICE_ADDRESS = "com.ideaplus.blepanicbutton.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_CONNECTION_STATE = "com.ideaplus.blepanicbutton.EXTRA_CONNECTION_STATE";
    public static final String EXTRA_BATTERY_LEVEL = "com.ideaplus.blepanicbutton.EXTRA_BATTERY_LEVEL";

    /**
     * Values of EXTRA_CONNECTION_STATE.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;

    @SuppressWarnings("rawtypes")
    private BleManager mBleManager;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mConnected;

    /**
     * Binder for clients in the same process; subclasses add their own calls.
     */
    public class LocalBinder extends Binder {
        /**
         * True while the GATT link to the device is up.
         */
        public boolean isConnected() {
            return mConnected;
        }
    }

    /**
     * The binder returned to every client.
     */
    protected abstract LocalBinder getBinder();

    /**
     * Creates the manager of the profile; this service becomes its callbacks.
     */
    @SuppressWarnings("rawtypes")
    protected abstract BleManager initializeManager();

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate() {
        super.onCreate();
        mBleManager = initializeManager();
        mBleManager.setGattCallbacks(this);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        Log.d(TAG, "onStartCommand, device " + deviceAddress);
        mBleManager.connect(mBluetoothAdapter.getRemoteDevice(deviceAddress));
        // Redelivered after the process was killed, so the device is connected again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBleManager.close();
        mConnected = false;
    }

    /**
     * Closes the link to the device; onDeviceDisconnected follows.
     */
    protected void disconnect() {
        mBleManager.disconnect();
    }

    protected void showToast(final int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeviceConnected() {
        mConnected = true;
        sendConnectionState(STATE_CONNECTED);
    }

    @Override
    public void onServicesDiscovered() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_SERVICES_DISCOVERED));
    }

    @Override
    public void onDeviceReady() {
        Log.d(TAG, "onDeviceReady");
    }

    @Override
    public void onDeviceDisconnected() {
        mConnected = false;
        sendConnectionState(STATE_DISCONNECTED);
        // The link is over; a new connection starts the service again with an address.
        stopSelf();
    }

    @Override
    public void onBatteryValueReceived(int value) {
        final Intent broadcast = new Intent(BROADCAST_BATTERY_LEVEL);
        broadcast.putExtra(EXTRA_BATTERY_LEVEL, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onError(String message, int errorCode) {
        Log.e(TAG, message + " (" + errorCode + ")");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_ERROR));
    }

    private void sendConnectionState(final int state) {
        final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
        broadcast.putExtra(EXTRA_CONNECTION_STATE, state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
