/*
 * Switches LED 1 of the configured model on or off through DeviceAPI, keeping one shared instance
 * and tracking the state in the power flag.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.interfaces.ILedLight;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

/**
 * The LED of QCOM terminals: LED 1 of the model, on and off.
 */
public class QcomLedLightDevice extends PowerSwitchable implements ILedLight {

    /**
     * Created lazily by getInstance, which is synchronized so callers share one object.
     */
    public static QcomLedLightDevice instance = null;
    public static final String TAG = "DeviceAPI_LedLight";

    public static synchronized QcomLedLightDevice getInstance() {
        if (instance == null) {
            instance = new QcomLedLightDevice();
        }
        return instance;
    }

    @Override
    public synchronized boolean open() {
        int err;
        // A positive result is success.
        if ((err = DeviceAPI.getInstance().LedOn(DeviceConfiguration_qcom.getModel(), 1)) > 0) {
            setPowerOn(true);
            return true;
        }
        LogUtil.log("open() err:", err, TAG);
        return false;
    }

    @Override
    public synchronized boolean close() {
        int err;
        // Same success rule as open; a failure leaves the power flag unchanged and logs the
        // returned code.
        if ((err = DeviceAPI.getInstance().LedOff(DeviceConfiguration_qcom.getModel(), 1)) > 0) {
            setPowerOn(false);
            return true;
        }
        LogUtil.log("close() err:", err, TAG);
        return false;
    }
}
