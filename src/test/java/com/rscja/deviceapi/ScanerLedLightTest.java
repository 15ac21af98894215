package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rscja.TestDevice;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.deviceapi.DeviceAPI;
import com.rscja.team.mtk.deviceapi.DeviceModule;
import com.rscja.team.mtk.deviceapi.LedLightController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanerLedLightTest {

    @Test
    public void auxiliaryLightOnAndOff() {
        TestDevice.fresh(TestDevice.MTK, DeviceModule.class, "instance", Module.class, "single",
                ScanerLedLight.class, "single");
        // a 6765 terminal drives the light on GPIO 21
        LedLightController.model = DeviceConfiguration_mtk.C72_6765;
        Context context = RuntimeEnvironment.getApplication();

        ScanerLedLight light = ScanerLedLight.getInstance();
        light.openAuxiliaryLight(context);
        assertEquals(1, DeviceAPI.getInstance().levelOf("gpio21"));
        light.closeAuxiliaryLight(context);
        assertEquals(0, DeviceAPI.getInstance().levelOf("gpio21"));
    }
}
