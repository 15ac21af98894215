package com.rscja;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.team.mtk.deviceapi.MtkUhfDevice;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;

import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

/** Test helper: puts the host in the state a device would have it. */
public final class TestDevice {

    public static final String QCOM = "";
    public static final String MTK = "mtk.6765.c72";
    /** The tags in the field of the UHF module of the DeviceAPI stand-ins. */
    public static final String EPC1 = "E28011700000020A1B2C0001";
    public static final String EPC2 = "E28011700000020A1B2C0002";
    public static final String EPC3 = "E28011700000020A1B2C0003";

    private TestDevice() {
    }

    /**
     * A fresh device of a team: sets the model, drops the DeviceAPI stand-ins and the UART UHF
     * readers, and the given singletons (class, field name, class, field name...).
     */
    public static void fresh(String model, Object... singletons) {
        model(model);
        clearStatic(com.rscja.team.qcom.deviceapi.DeviceAPI.class, "instance");
        clearStatic(com.rscja.team.mtk.deviceapi.DeviceAPI.class, "instance");
        clearStatic(RFIDWithUHFUART.class, "single");
        clearStatic(UhfUartDevice.class, "single");
        clearStatic(MtkUhfDevice.class, "single");
        for (int i = 0; i < singletons.length; i += 2) {
            clearStatic((Class<?>) singletons[i], (String) singletons[i + 1]);
        }
    }

    /** Sets ro.cw.model ("" for a device without it) and lets CWDeviceInfo read it again. */
    public static void model(String cwModel) {
        ShadowSystemProperties.override("ro.cw.model", cwModel);
        clearStatic(CWDeviceInfo.class, "deviceInfo");
    }

    /** Drops a cached singleton so that the next getInstance() builds it anew. */
    public static void clearStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
