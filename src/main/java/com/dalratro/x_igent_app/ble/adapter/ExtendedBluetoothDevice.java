package com.dalratro.x_igent_app.ble.adapter;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A BLE device found by the scanner, as listed in the device list.
 * Keeps the device of a scan result with the name it advertised (null when it advertised none).
 */
public class ExtendedBluetoothDevice {

    private final BluetoothDevice device;
    private final String name;

    public ExtendedBluetoothDevice(final ScanResult scanResult) {
        this.device = scanResult.getDevice();
        final ScanRecord scanRecord = scanResult.getScanRecord();
        this.name = scanRecord != null ? scanRecord.getDeviceName() : null;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /**
     * True when the scan result comes from this same device (same address).
     */
    public boolean matches(final ScanResult scanResult) {
        return device.getAddress().equals(scanResult.getDevice().getAddress());
    }
}
