package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.interfaces.IBleDevice;
import com.rscja.team.qcom.deviceapi.BleDeviceQcom;

import java.util.HashMap;

/**
 * Keeps the Bluetooth LE UHF readers an app works with, one per address.
 */
public class RFIDWithUHFBLEManage {

    private static RFIDWithUHFBLEManage instance;
    private final HashMap<String, IBleDevice> bleDevices = new HashMap<>();

    public static synchronized RFIDWithUHFBLEManage getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHFBLEManage();
        }
        return instance;
    }

    /**
     * Adds the reader at this address, once, and returns it.
     */
    public synchronized IBleDevice addBleDevice(String address, Context context) {
        IBleDevice device = bleDevices.get(address);
        if (device == null) {
            device = new BleDeviceQcom(address, context);
            bleDevices.put(address, device);
        }
        return device;
    }
}
