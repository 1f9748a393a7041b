package com.dalratro.x_igent_app.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Instance helper; the stored context supplies the content resolver and package manager.
 */
public class SystemCheckerUtility {
    private Context context;

    //to initialize context parameter
    public SystemCheckerUtility(Context context) {
        this.context = context;
    }

    //check if GPS is enabled on phone
    public boolean isLocationEnabled() {
        //check first if API version is Marshmallow or above
        if (checkIfVersionIsMarshmallowOrAbove()) {
            //then check if location is on or off
            int locationMode;
            // LOCATION_MODE is read only on API 23 and above; a missing setting is treated as off.
            try {
                //retrieve context contentResolver "location_mode" to getInt parameter
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                //if not found return 0 by default
                locationMode = Settings.Secure.LOCATION_MODE_OFF;
            }
            //if location is off return false else return true
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Below API 23 location is reported as enabled without any check.
            return true;
        }
    }

    //check if BLE is enabled on phone
    public boolean isBleEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, which yields false.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    //check if BLE supported on phone
    public boolean isBleSupported() {
        // Reports hardware support only, not whether Bluetooth is switched on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    //check if API version is Marshmallow (API 23) or above
    public boolean checkIfVersionIsMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
