package com.rscja.deviceapi;

/**
 * A Bluetooth LE UHF reader added to RFIDWithUHFBLEManage; what it does is IBleDevice's.
 */
public class BleDevice {

    /**
     * What is known of the device (IBleDevice.getBleDeviceInfo).
     */
    public static class BleDeviceInfo {
    }
}
