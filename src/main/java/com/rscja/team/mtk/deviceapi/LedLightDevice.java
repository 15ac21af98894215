/*
 * Turns an LED on and off through DeviceAPI LedOn and LedOff for the current device model, keeping
 * the outcome in the inherited power flag that isPowerOn returns.
 */
package com.rscja.team.mtk.deviceapi;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.interfaces.ILedLight;
import com.rscja.team.mtk.DeviceConfiguration_mtk;

public class LedLightDevice extends PoweredDevice implements ILedLight {

    public static LedLightDevice instance = null;
    public static final String TAG = "g";

    /**
     * Creates the single shared instance on first use.
     */
    public static synchronized LedLightDevice getInstance() {
        if (instance == null) {
            synchronized (LedLightDevice.class) {
                if (instance == null) {
                    instance = new LedLightDevice();
                }
            }
        }

        return instance;
    }

    /**
     * A native result above 0 is success; 0 or below is logged and the flag stays as it was.
     */
    @Override
    public synchronized boolean open() {
        int err;
        if ((err = DeviceAPI.getInstance().LedOn(DeviceConfiguration_mtk.getModel(), 1)) > 0) {
            setPowerOn(true);

            return true;
        }

        LogUtil.log("open() err:", err, TAG);

        return false;
    }

    /**
     * Mirrors open, clearing the flag only when LedOff returns above 0.
     */
    @Override
    public synchronized boolean close() {
        int err;
        if ((err = DeviceAPI.getInstance().LedOff(DeviceConfiguration_mtk.getModel(), 1)) > 0) {
            setPowerOn(false);

            return true;
        }

        LogUtil.log("close() err:", err, TAG);

        return false;
    }

    @Override
    public boolean isPowerOn() {
        return super.powerOn;
    }
}
