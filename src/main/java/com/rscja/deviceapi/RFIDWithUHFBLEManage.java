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
     * Adds the reader at this address, once, initialised with the context, and returns it.
     */
    public synchronized IBleDevice addBleDevice(String address, Context context) {
        IBleDevice device = bleDevices.get(address);
        if (device == null) {
            BleDeviceQcom bleDevice = new BleDeviceQcom(address, context);
            bleDevice.init(context);
            device = bleDevice;
            bleDevices.put(address, device);
        }
        return device;
    }
}
