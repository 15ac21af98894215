package com.rscja.custom;

import com.rscja.TestDevice;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.team.mtk.deviceapi.MtkUhfDevice;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Test helper: a fresh device of a team, with the custom singletons dropped. */
final class CustomDevice {

    static final String QCOM = "";
    static final String MTK = "mtk.6765.c72";
    static final String EPC1 = "E28011700000020A1B2C0001";
    static final String EPC2 = "E28011700000020A1B2C0002";
    static final String EPC3 = "E28011700000020A1B2C0003";

    private CustomDevice() {
    }

    /** Sets the model and drops the device, the UHF readers and the given singletons (class, field). */
    static void fresh(String model, Object... singletons) {
        TestDevice.model(model);
        TestDevice.clearStatic(com.rscja.team.qcom.deviceapi.DeviceAPI.class, "instance");
        TestDevice.clearStatic(com.rscja.team.mtk.deviceapi.DeviceAPI.class, "instance");
        TestDevice.clearStatic(RFIDWithUHFUART.class, "single");
        TestDevice.clearStatic(UhfUartDevice.class, "single");
        TestDevice.clearStatic(MtkUhfDevice.class, "single");
        for (int i = 0; i < singletons.length; i += 2) {
            TestDevice.clearStatic((Class<?>) singletons[i], (String) singletons[i + 1]);
        }
    }

    /** Lets the main looper run the callbacks until the condition holds (2 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
