package com.rscja;

import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

/** Test helper: puts the host in the state a device would have it. */
public final class TestDevice {

    private TestDevice() {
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
