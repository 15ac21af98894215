package com.rscja.team.mtk.deviceapi;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.DeviceConfiguration_mtk;

/**
 * The HF (RFID) module of MTK terminals, shared by its card readers: its configuration, and its
 * power as module 2 on the serial port of the configuration.
 */
public abstract class BaseRFIDDevice extends PoweredDevice {
    private static final String TAG = "DeviceAPI_RFID";
    protected DeviceConfiguration_mtk config;

    BaseRFIDDevice() throws ConfigurationException {
        config = DeviceConfiguration_mtk.builderRFIDConfiguration();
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
