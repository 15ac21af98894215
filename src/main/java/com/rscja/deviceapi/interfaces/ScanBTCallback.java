package com.rscja.deviceapi.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Told of each Bluetooth LE device found by a scan, with its signal strength and advertising record.
 */
public interface ScanBTCallback {
    void getDevices(BluetoothDevice device, int rssi, byte[] scanRecord);
}
