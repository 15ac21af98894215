package com.rscja.team.qcom.deviceapi;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

/**
 * The HF (RFID) module of QCOM terminals, shared by its card readers: its configuration, and its
 * power as module 2 on the serial port of the configuration.
 */
public abstract class RFIDBaseQcom extends PowerSwitchable {
    private static final String TAG = "DeviceAPI_RFID";
    public DeviceConfiguration_qcom config;

    protected RFIDBaseQcom() throws ConfigurationException {
        config = DeviceConfiguration_qcom.builderRFIDConfiguration();
    }

    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    public synchronized boolean init() {
        int ret = getDeviceAPI().ModuleInit(config.getDeviceName(), config.getUart(), config.getBaudrate(), 2);
        if (ret > -1) {
            setPowerOn(true);
            return true;
        }
        LogUtil.log("init() err:", ret, TAG);
        return false;
    }

    public synchronized boolean free() {
        int ret = getDeviceAPI().ModuleFree(config.getDeviceName());
        if (ret != -1) {
            setPowerOn(false);
            return true;
        }
        LogUtil.log("free() err:", ret, TAG);
        return false;
    }
}
