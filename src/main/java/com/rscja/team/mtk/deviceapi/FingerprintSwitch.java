/*
 * Lazily created singleton that implements the USB fingerprint interface by forwarding each of its
 * four switching calls to the shared DeviceAPI instance, together with the current model string
 * from the device configuration. It keeps no state of its own beyond the instance field.
 */
package com.rscja.team.mtk.deviceapi;

import com.rscja.deviceapi.interfaces.IUsbFingerprint;
import com.rscja.team.mtk.DeviceConfiguration_mtk;

public class FingerprintSwitch implements IUsbFingerprint {
    public static FingerprintSwitch instance;

    public static synchronized FingerprintSwitch getInstance() {
        if (instance == null) {
            synchronized (FingerprintSwitch.class) {
                if (instance == null)
                    instance = new FingerprintSwitch();
            }
        }
        return instance;
    }

    @Override
    public void UsbToFingerprint() {
        // The model is looked up on every call rather than cached, so each call passes the value
        // current at that moment.
        DeviceAPI.getInstance().UsbToFingerprint(DeviceConfiguration_mtk.getModel());
    }

    @Override
    public void UsbToHost() {
        DeviceAPI.getInstance().UsbToHost(DeviceConfiguration_mtk.getModel());
    }

    @Override
    public void FingerprintSwitchUsb() {
        DeviceAPI.getInstance().FingerprintSwitchUsb(DeviceConfiguration_mtk.getModel());
    }

    @Override
    public void FingerprintSwitchUart() {
        DeviceAPI.getInstance().FingerprintSwitchUart(DeviceConfiguration_mtk.getModel());
    }
}
