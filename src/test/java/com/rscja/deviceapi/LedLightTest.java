/*
 * Drives the LED light on both Qualcomm and MTK models, checking the level of the led1 line that
 * each platform's DeviceAPI reports after open and close. It also covers the scanner auxiliary
 * light. On an MTK 6765 model it toggles gpio21, while on a Qualcomm model the open and close
 * calls only have to return without throwing.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rscja.TestDevice;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.deviceapi.DeviceModule;
import com.rscja.team.mtk.deviceapi.LedLightController;
import com.rscja.team.mtk.deviceapi.LedLightDevice;
import com.rscja.team.qcom.deviceapi.QcomLedLightDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LedLightTest {

    /**
     * Sets the model and names the Qualcomm, MTK and public LedLight singletons to
     * TestDevice.fresh before getInstance, so both platform tests share one path.
     */
    private LedLight open(String model) {
        TestDevice.fresh(model, QcomLedLightDevice.class, "instance", LedLightDevice.class, "instance",
                LedLight.class, "single");
        return LedLight.getInstance();
    }

    @Test
    public void qcomOnAndOff() {
        LedLight led = open(TestDevice.QCOM);
        assertTrue(led.open());
        assertTrue(led.isPowerOn());
        // The Qualcomm level is read from the qcom DeviceAPI, a different class from the MTK one
        // used in mtkOnAndOff.
        assertEquals(1, com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().levelOf("led1"));
        assertTrue(led.close());
        assertFalse(led.isPowerOn());
        assertEquals(0, com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().levelOf("led1"));
    }

    @Test
    public void mtkOnAndOff() {
        LedLight led = open(TestDevice.MTK);
        assertTrue(led.open());
        assertEquals(1, com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().levelOf("led1"));
        assertTrue(led.close());
        assertEquals(0, com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().levelOf("led1"));
    }

    @Test
    public void mtkScannerAuxiliaryLightOnAndOff() {
        // The auxiliary light reaches the MTK DeviceModule through Module, so both singletons are
        // named together with ScanerLedLight.
        TestDevice.fresh(TestDevice.MTK, DeviceModule.class, "instance", Module.class, "single",
                ScanerLedLight.class, "single");
        // a 6765 terminal drives the light on GPIO 21
        LedLightController.model = DeviceConfiguration_mtk.C72_6765;
        // The open and close calls need a Context, and the Robolectric application serves as one.
        Context context = RuntimeEnvironment.getApplication();

        ScanerLedLight light = ScanerLedLight.getInstance();
        light.openAuxiliaryLight(context);
        assertEquals(1, com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().levelOf("gpio21"));
        light.closeAuxiliaryLight(context);
        assertEquals(0, com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().levelOf("gpio21"));
    }

    @Test
    public void qcomScannerAuxiliaryLightIsANoOp() {
        // Only ScanerLedLight's own fields are named here. The test has no assertion, so it passes
        // as long as neither call below throws.
        TestDevice.fresh(TestDevice.QCOM, ScanerLedLight.class, "single", ScanerLedLight.class,
                "iScanerLedLight");
        Context context = RuntimeEnvironment.getApplication();
        ScanerLedLight light = ScanerLedLight.getInstance();
        light.openAuxiliaryLight(context);
        light.closeAuxiliaryLight(context);
    }
}
