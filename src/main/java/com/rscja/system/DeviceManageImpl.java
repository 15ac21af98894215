/*
 * Implements the device-control operations. Almost every method formats its arguments into a
 * function-call-style command string and hands it with the shared context to sendCdmBroadcast,
 * returning nothing. setVolume is the only method that validates its input before sending.
 * getDeviceInfo is the only one that reads data back: it gathers identifiers from SNUtils into a
 * DeviceInfo through its Builder. The instance is a lazily created singleton bound to the first
 * context passed to getInstance.
 */
package com.rscja.system;

import android.content.Context;

class DeviceManageImpl extends DeviceManage {
    private String TAG = "DeviceManageImpl";
    private static volatile DeviceManageImpl getInstance = null;

    /**
     * Double-checked locking over a volatile field yields one instance even when threads race;
     * context arguments on later calls are ignored.
     */
    static DeviceManageImpl getInstance(Context context) {
        if (getInstance == null) {
            synchronized (DeviceManageImpl.class) {
                if (getInstance == null) {
                    getInstance = new DeviceManageImpl(context);
                }
            }
        }
        return getInstance;
    }

    private DeviceManageImpl(Context context) {
        super(context);
    }

    @Override
    public void disableAdb(boolean disabled) {
        // Each toggle appends its boolean bare after a command name identical to the Java method
        // name, so disableAdb(true) sends disableAdb(true).
        sendCdmBroadcast(context, "disableAdb(" + disabled + ")");
    }

    @Override
    public void disableAppSwitchKey(boolean disabled) {
        sendCdmBroadcast(context, "disableAppSwitchKey(" + disabled + ")");
    }

    @Override
    public void disableBackKey(boolean disabled) {
        sendCdmBroadcast(context, "disableBackKey(" + disabled + ")");
    }

    @Override
    public void disableBluetooth(boolean disabled) {
        sendCdmBroadcast(context, "disableBluetooth(" + disabled + ")");
    }

    @Override
    public void disableCamera(int type) {
        // type is not range-checked here; values outside the documented 0 to 3 are sent as they
        // are.
        sendCdmBroadcast(context, "disableCamera(" + type + ")");
    }

    @Override
    public void disableDial(boolean disabled) {
        sendCdmBroadcast(context, "disableDial(" + disabled + ")");
    }

    @Override
    public void disableEnterKey(boolean disabled) {
        sendCdmBroadcast(context, "disableEnterKey(" + disabled + ")");
    }

    @Override
    public void disableGps(boolean disabled) {
        sendCdmBroadcast(context, "disableGps(" + disabled + ")");
    }

    @Override
    public void disableHomeKey(boolean disabled) {
        sendCdmBroadcast(context, "disableHomeKey(" + disabled + ")");
    }

    @Override
    public void disableMenuKey(boolean disabled) {
        sendCdmBroadcast(context, "disableMenuKey(" + disabled + ")");
    }

    @Override
    public void disableMobileData(boolean disabled) {
        sendCdmBroadcast(context, "disableMobileData(" + disabled + ")");
    }

    @Override
    public void disableNfc(boolean disabled) {
        sendCdmBroadcast(context, "disableNfc(" + disabled + ")");
    }

    @Override
    public void disableSettingKey(boolean disabled) {
        sendCdmBroadcast(context, "disableSettingKey(" + disabled + ")");
    }

    @Override
    public void disableSms(boolean disabled) {
        sendCdmBroadcast(context, "disableSms(" + disabled + ")");
    }

    @Override
    public void disableSoftKeyboard(boolean disabled) {
        sendCdmBroadcast(context, "disableSoftKeyboard(" + disabled + ")");
    }

    @Override
    public void disableStatusBar(boolean disabled) {
        sendCdmBroadcast(context, "disableStatusBar(" + disabled + ")");
    }

    @Override
    public void disableSystemNotification(boolean disabled) {
        sendCdmBroadcast(context, "disableSystemNotification(" + disabled + ")");
    }

    @Override
    public void disableUsbData(boolean disabled) {
        sendCdmBroadcast(context, "disableUsbData(" + disabled + ")");
    }

    @Override
    public void disableWifi(boolean disabled) {
        sendCdmBroadcast(context, "disableWifi(" + disabled + ")");
    }

    @Override
    public void enableScanKeyWakeup(boolean enabled) {
        // The flag has the opposite sense from the disable methods: true turns the feature on.
        sendCdmBroadcast(context, "enableScanKeyWakeup(" + enabled + ")");
    }

    @Override
    public void hideNavigationBar(boolean disabled) {
        sendCdmBroadcast(context, "hideNavigationBar(" + disabled + ")");
    }

    @Override
    public void restrictSystemSettings(boolean disabled) {
        sendCdmBroadcast(context, "restrictSystemSettings(" + disabled + ")");
    }

    @Override
    public void setAndroidProperty(String key, String value) {
        // Both key and value are quoted, so ("k", "v") yields setAndroidProperty('k','v').
        sendCdmBroadcast(context, "setAndroidProperty('" + key + "','" + value + "')");
    }

    @Override
    public void setAndroidSetting(int type, String key, String value) {
        // type is written bare ahead of the two quoted strings, so (0, "k", "v") yields
        // setAndroidSetting(0,'k','v').
        sendCdmBroadcast(context, "setAndroidSetting(" + type + ",'" + key + "','" + value + "')");
    }

    @Override
    public void setBrand(String brand) {
        sendCdmBroadcast(context, "setBrand('" + brand + "')");
    }

    @Override
    public void setManufacture(String manufacture) {
        sendCdmBroadcast(context, "setManufacture('" + manufacture + "')");
    }

    @Override
    public void setModel(String model) {
        sendCdmBroadcast(context, "setModel('" + model + "')");
    }

    @Override
    public void setNotificationWhiteList(String packageNames) {
        sendCdmBroadcast(context, "setNotificationWhiteList('" + packageNames + "')");
    }

    @Override
    public void factoryReset() {
        sendCdmBroadcast(context, "factoryReset()");
    }

    @Override
    public void shutdown() {
        sendCdmBroadcast(context, "shutdown()");
    }

    @Override
    public void reboot() {
        sendCdmBroadcast(context, "reboot()");
    }

    @Override
    public void setVolume(int streamType, int volume) {
        // A stream type outside 0 to 3 returns quietly, sending nothing and throwing nothing,
        // whereas an out-of-range volume throws.
        if (streamType < 0 || streamType > 3) {
            return;
        }

        boolean isValid = true;
        switch (streamType) {
            /*ring*/
            case 1:
                // Ring accepts 1 to 7, so setVolume(1, 0) throws while setVolume(1, 7) sends
                // setVolume(1,7).
                isValid = volume >= 1 && volume <= 7;
                break;
            case 3: /*music*/
                // Music also excludes 0 but allows up to 15.
                isValid = volume >= 1 && volume <= 15;
                break;
            case 0: /*notification*/
                // Notification and alarm both accept 0 to 15, so a volume of 0 is allowed for
                // them.
                isValid = volume >= 0 && volume <= 15;
                break;
            /*alarm*/
            case 2:
                isValid = volume >= 0 && volume <= 15;
                break;
        }
        if (isValid) {
            sendCdmBroadcast(context, "setVolume(" + streamType + "," + volume + ")");
        } else {
            // The message carries only the volume, not the stream type it was checked against.
            throw new IllegalArgumentException("Invalid volume value: " + volume);
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // A new SNUtils is made on each call and nothing is cached, so every call reads the values
        // again.
        SNUtils snUtils = new SNUtils();
        String sn = snUtils.getSerialNum(context);
        String bluetoothMac = snUtils.getBluetoothAddress(context);
        String wifiMac = snUtils.getwifiMacAddress(context);
        // The one-element array acts as an out-parameter. The return value becomes the first IMEI
        // and slot 0 is read after the call as the second. If the call leaves that slot untouched,
        // imei2 stays null.
        String[] imei = new String[1];
        String imei1 = snUtils.getImei(imei, context);
        // The builder copies each value into a new DeviceInfo, which offers getters only.
        return new DeviceInfo.Builder()
                .setSn(sn)
                .setImei(imei1)
                .setImei2(imei[0])
                .setBluetoothMac(bluetoothMac)
                .setWifiMac(wifiMac)
                .build();
    }
}
