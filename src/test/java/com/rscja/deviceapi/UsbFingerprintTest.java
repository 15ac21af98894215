/*
 * Checks that UsbFingerprint switches the fingerprint route through the platform's DeviceAPI on
 * QCOM and on MTK. open clears the cached instances of both platform switches and of
 * UsbFingerprint before calling getInstance, so the instance built matches the model just set.
 * Each test then reads fingerprintRoute from that platform's DeviceAPI after the OTG calls.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;

import com.rscja.TestDevice;
import com.rscja.team.mtk.deviceapi.FingerprintSwitch;
import com.rscja.team.qcom.deviceapi.UsbFingerprintSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbFingerprintTest {

    private UsbFingerprint open(String model) {
        TestDevice.fresh(model, UsbFingerprintSwitch.class, "instance", FingerprintSwitch.class, "instance",
                UsbFingerprint.class, "single");
        return UsbFingerprint.getInstance();
    }

    @Test
    public void qcomOtgOnAndOff() {
        UsbFingerprint usb = open(TestDevice.QCOM);
        usb.otgOn();
        assertEquals("usb/fingerprint", com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().fingerprintRoute());
        usb.otgOff();
        // On QCOM the route is read after both otgOff and FingerprintSwitchUart and ends at
        // uart/host; on MTK it is read right after otgOff and ends at usb/host.
        usb.FingerprintSwitchUart();
        assertEquals("uart/host", com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().fingerprintRoute());
    }

    @Test
    public void mtkOtgOnAndOff() {
        UsbFingerprint usb = open(TestDevice.MTK);
        usb.otgOn();
        assertEquals("usb/fingerprint", com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().fingerprintRoute());
        usb.otgOff();
        assertEquals("usb/host", com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().fingerprintRoute());
    }
}
