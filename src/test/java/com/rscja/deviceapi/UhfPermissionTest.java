package com.rscja.deviceapi;

import static org.junit.Assert.assertFalse;

import android.os.Build;

import com.rscja.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** From Android 16 (SDK 36) the UART module opens only after the device's permission check. */
@RunWith(RobolectricTestRunner.class)
public class UhfPermissionTest {

    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void initIsRefusedWithoutThePermissionOnEachTeam() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 36);
        for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
            TestDevice.fresh(model);
            assertFalse(model, RFIDWithUHFUART.getInstance().init(RuntimeEnvironment.getApplication()));
        }
    }
}
