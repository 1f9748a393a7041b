/*
 * Runs the panic-button BLE link as a bound profile service: it builds a PBDeviceManager, handles
 * the manager's callbacks, and keeps a foreground notification showing battery level while
 * connected. PBBinder lets bound clients send user status and disconnect requests, and read the
 * latest button, status, disconnect-type and battery values that the callbacks store in it.
 * Callbacks pass user-status changes, disconnect results and emergency-starting presses on through
 * LocalBroadcastManager. The disconnect type recorded in the binder before the link drops decides
 * which notification onDeviceDisconnected leaves behind. A logout broadcast makes the service ask
 * the device to disconnect.
 */
package com.dalratro.x_igent_app.ble.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.EmergencyService;
import com.dalratro.x_igent_app.ble.profile.BleManager;
import com.dalratro.x_igent_app.ble.profile.BleProfileService;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.NotificationFunction;
import com.dalratro.x_igent_app.util.StringUtil;

public class PBDeviceService extends BleProfileService implements PBDeviceManagerCallbacks {

    /**
     * Extras under EXTRA_DATA carry an int status for user status, a boolean for button state, and
     * an int disconnect type for device disconnect.
     */
    public static final String BROADCAST_BLE_USER_STATUS_CHANGED = "com.ideaplus.blepanicbutton.ble.BROADCAST_BLE_USER_STATUS_CHANGED";
    public static final String BROADCAST_BLE_BUTTON_STATE_CHANGED = "com.ideaplus.blepanicbutton.ble.BROADCAST_BLE_BUTTON_STATE_CHANGED";
    public static final String BROADCAST_BLE_DEVICE_DISCONNECT = "com.ideaplus.blepanicbutton.ble.BROADCAST_BLE_DEVICE_DISCONNECT";
    public static final String EXTRA_DATA = "com.ideaplus.blepanicbutton.ble.EXTRA_DATA";

    private final PBBinder mBinder = new PBBinder();
    /**
     * Reasons passed to disableForeground; onDeviceDisconnected maps each disconnect type below to
     * one of these.
     */
    public final static int FOREGROUND_STOP_FROM_PHONE = 1;
    public final static int FOREGROUND_STOP_FROM_DEVICE = 2;
    public final static int FOREGROUND_STOP_LOSS_LINK = 3;

    private MainPreference pref;

    // Manager class
    private PBDeviceManager mManager;

    /**
     * Values for PBBinder.mTypeDisconnect and for the disconnect broadcast's extra.
     */
    public static int STILL_CONNECT = 1;
    public static int WILL_DISCONNECT_FROM_PHONE = 2;
    public static int WILL_DISCONNECT_FROM_DEVICE = 3;


    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     * This is the implementation of the binder defined in the {@link PBDeviceInterface}
     */
    public class PBBinder extends LocalBinder implements PBDeviceInterface {
        /**
         * Written directly by the service callbacks as well as by the methods below;
         * mTypeDisconnect stays 0, matching no type constant, until onDeviceReady or a send sets
         * it.
         */
        private boolean mButtonState;
        private int mUserStatus;
        private int mTypeDisconnect;
        private int mBatteryLevel;

        public void setTypeDisconnect(int type) {
            mTypeDisconnect = type;
        }

        @Override
        public void sendDisconnectDevice(boolean willDisconnect) {
            Logger.d("sendDisconnectDevice:" + willDisconnect);
            // The type is recorded before the write, so if the link drops before the write is
            // confirmed, onDeviceDisconnected still reports a phone-side disconnect.
            if (willDisconnect) mTypeDisconnect = WILL_DISCONNECT_FROM_PHONE;
            else mTypeDisconnect = STILL_CONNECT;
            mManager.sendDeviceDisconnect(willDisconnect);
        }

        public int getTypeDisconnect() {
            return mTypeDisconnect;
        }

        @Override
        public void sendUserStatus(int userStatus) {
            // Stores the requested status even when the manager has no characteristic and sends
            // nothing; onDataUserStatusSent later overwrites it with the value read back after the
            // write.
            mUserStatus = userStatus;
            mManager.sendUserStatus(userStatus);
        }

        public int getUserStatus() {
            return mUserStatus;
        }

        public boolean isButtonPressed() {
            return mButtonState;
        }

        public void resetButtonPressed() {
            mButtonState = false;
        }

        public int getDeviceBatteryLevel() {
            return mBatteryLevel;
        }
    }

    @Override
    public void onCreate() {
        Logger.d("onCreate");
        super.onCreate();
        pref = new MainPreference(getApplicationContext());

        /** Registering Broadcaster **/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalratro.x_igent.fragmentsettings.BROADCAST_USER_LOGOUT");
        // Only the logout action is registered, so systemReceiver sees nothing else.
        LocalBroadcastManager.getInstance(this).registerReceiver(systemReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy");
        super.onDestroy();
        /** Unregistering intent **/
        try {
            // Runs after super.onDestroy(); any RuntimeException from unregistering is printed and
            // does not propagate.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(systemReceiver);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeviceReady() {
        // Reset first so any later drop that no disconnect request explains is treated as link
        // loss.
        mBinder.setTypeDisconnect(STILL_CONNECT);
        super.onDeviceReady();
        enableForeground();
        // Pushes the stored emergency state to the badge on each connection; a stored 1 makes the
        // badge receive 0x01, anything else 0x00.
        mManager.sendUserStatus(pref.loadIntegerPreference("emergeState"));
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        // Checks only the three type constants; with the initial 0 no branch runs and the
        // foreground state is left as it was.
        if (mBinder.getTypeDisconnect() == STILL_CONNECT)
            disableForeground(FOREGROUND_STOP_LOSS_LINK);
        else if (mBinder.getTypeDisconnect() == WILL_DISCONNECT_FROM_DEVICE)
            disableForeground(FOREGROUND_STOP_FROM_DEVICE);
        else if (mBinder.getTypeDisconnect() == WILL_DISCONNECT_FROM_PHONE)
            disableForeground(FOREGROUND_STOP_FROM_PHONE);
    }

    private void enableForeground() {
        startForeground(
                NotificationFunction.NOTIFICATION_X_BAND,
                NotificationFunction.showSystemNotification(getApplicationContext(), NotificationFunction.NOTIFICATION_X_BAND, NotificationFunction.NOTIFICATION_UPDATE_BATTERY, mBinder.getDeviceBatteryLevel()));
    }

    private void disableForeground(int typeDisable) {
        // Phone-side is the fallback: any reason other than the device and link-loss constants
        // keeps the phone message.
        int msg = NotificationFunction.NOTIFICATION_IS_DISABLE_FROM_PHONE; // handle disconnection want to disconnect from phone
        if (typeDisable == FOREGROUND_STOP_FROM_DEVICE)
            msg = NotificationFunction.NOTIFICATION_IS_DISABLE_FROM_DEVICE;
        else if (typeDisable == FOREGROUND_STOP_LOSS_LINK)
            msg = NotificationFunction.NOTIFICATION_IS_LOSS; // handle disconnection by link loss

        // Removes the ongoing notification before the final one is posted under the same id.
        stopForeground(true);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The phone-side case has no notification: showSystemNotification cancels 182 and gives null.
        Notification notification = NotificationFunction.showSystemNotification(getApplicationContext(), NotificationFunction.NOTIFICATION_X_BAND, NotificationFunction.NOTIFICATION_ENABILITY, msg);
        if (notification != null)
            mNotificationManager.notify(NotificationFunction.NOTIFICATION_X_BAND, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected LocalBinder getBinder() {
        return mBinder;
    }

    @Override
    protected BleManager<PBDeviceManagerCallbacks> initializeManager() {
        // mManager is assigned only here, so it stays null until this runs.
        mManager = new PBDeviceManager(this);
        return mManager;
    }

    @Override
    public void onDataPanicButtonReceived(boolean state) {
        // Records every notified state, releases included, although only a press can start an
        // emergency.
        mBinder.mButtonState = state;
        Logger.d("onDataPanicButtonReceived:" + state);
        // Ignored when emergeState is already 1, so another press during an emergency starts
        // nothing.
        if (state && pref.loadIntegerPreference("emergeState") != 1) {
            // if an emergency service because of device

            // checks whether the whitelist is not empty
            DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(getApplicationContext());
            // The checks run in order: not logged in (empty emailValue) first, then empty
            // whitelist; either one shows a toast and stops.
            int dbSize = dbWhitelist.getRowCount();
            String id = pref.loadStringPreference("emailValue");

            // checks whether the user is logged in
            if (StringUtil.isEmpty(id))
                Toast.makeText(getApplicationContext(), getString(R.string.you_are_outside_xigent_application), Toast.LENGTH_SHORT).show();
            else if (dbSize == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.cant_run_with_empty_whitelist), Toast.LENGTH_SHORT).show();
            else {
                // set emergency to busy
                pref.saveBooleanPreference("emergeBusy", true);

                // do some vibration
                long pattern[] = {100, 500, 500, 500, 500};
                // The pattern waits 100 ms, then vibrates 500, pauses 500, vibrates 500 and pauses
                // 500; repeat index -1 plays it once.
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, -1);

                // start emergency service
                Intent intentEmergencyService = new Intent(getApplicationContext(), EmergencyService.class);
                intentEmergencyService.putExtra("emergencyCommand", EmergencyService.CMD_START_EMERGE);
                startService(intentEmergencyService);
                // Sends to the badge, through the binder, whatever emergeState holds when this
                // line runs; the binder also records it.
                mBinder.sendUserStatus(pref.loadIntegerPreference("emergeState"));
                // Only presses that start an emergency are broadcast; releases and refused presses
                // are not.
                Intent broadcastIntent = new Intent(BROADCAST_BLE_BUTTON_STATE_CHANGED);
                broadcastIntent.putExtra(EXTRA_DATA, state);
                LocalBroadcastManager.getInstance(PBDeviceService.this).sendBroadcast(broadcastIntent);
            }
        }
    }

    @Override
    public void onDataUserStatusSent(int status) {
        // status is the byte read back from the written characteristic, so a write of 0x01 reports
        // 1.
        mBinder.mUserStatus = status;
        Intent broadcastIntent = new Intent(BROADCAST_BLE_USER_STATUS_CHANGED);
        broadcastIntent.putExtra(EXTRA_DATA, status);
        LocalBroadcastManager.getInstance(PBDeviceService.this).sendBroadcast(broadcastIntent);
    }

    private void disconnectProcess(int typeDisconnect) {
        // Recorded before disconnect() so the following onDeviceDisconnected sees the reason;
        // STILL_CONNECT only records and broadcasts.
        mBinder.mTypeDisconnect = typeDisconnect;
        if (typeDisconnect != STILL_CONNECT) {
            disconnect();
            if (typeDisconnect == WILL_DISCONNECT_FROM_PHONE)
                showToast(R.string.x_band_off_desc);
        }
        // Broadcast in every case, STILL_CONNECT included.
        Intent broadcastIntent = new Intent(BROADCAST_BLE_DEVICE_DISCONNECT);
        broadcastIntent.putExtra(EXTRA_DATA, typeDisconnect);
        LocalBroadcastManager.getInstance(PBDeviceService.this).sendBroadcast(broadcastIntent);
    }

    @Override // write to device confirmed
    public void onDataDisconnectDeviceSent(final boolean willDisconnect) {
        Logger.d("onDataDisconnectDeviceSent:" + willDisconnect);
        // The badge confirmed the phone's own request, so the phone-side reason applies.
        if (willDisconnect) disconnectProcess(WILL_DISCONNECT_FROM_PHONE);
        else disconnectProcess(STILL_CONNECT);
    }

    @Override // getrequest from device
    public void onDataDisconnectDeviceReceived(final boolean willDisconnect) {
        Logger.d("onDataDisconnectDeviceReceived:" + willDisconnect);
        // A notified 1 means the badge asks to drop the link; any other value keeps it.
        if (willDisconnect) disconnectProcess(WILL_DISCONNECT_FROM_DEVICE);
        else disconnectProcess(STILL_CONNECT);
    }

    @Override
    public void onBatteryValueReceived(int value) {
        mBinder.mBatteryLevel = value;
        // Calling startForeground again with the same id replaces the notification with the new
        // level; the stored level is what enableForeground shows on the next connection.
        startForeground(NotificationFunction.NOTIFICATION_X_BAND, NotificationFunction.showSystemNotification(getApplicationContext(), NotificationFunction.NOTIFICATION_X_BAND, NotificationFunction.NOTIFICATION_UPDATE_BATTERY, value));
        super.onBatteryValueReceived(value);
    }


    /** Receiver for any XIgent broadcast **/
    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("onReceive");

            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    // if user is (still) logged out
                    case "com.dalratro.x_igent.fragmentsettings.BROADCAST_USER_LOGOUT":
                        // Only a true extra triggers the disconnect request; a false or missing
                        // extra does nothing.
                        boolean isLogout = intent.getBooleanExtra("com.dalratro.x_igent.fragmentsettings.EXTRA_DATA", false);
                        if (isLogout)
                            mBinder.sendDisconnectDevice(true);
                        break;
                }
            }
        }
    };


}
