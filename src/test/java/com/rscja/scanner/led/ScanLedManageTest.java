package com.rscja.scanner.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.scanner.led.C7X_6765_ScanLed_mtk;
import com.rscja.team.mtk.scanner.led.C90_6762_ScanLed_mtk;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.scanner.led.ScanMaxLed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanLedManageTest {
    private final Map<Field, Object> saved = new HashMap<>();

    /** The model the device configuration worked out from the device's properties at start. */
    private void configuredModel(Class<?> configuration, String model) throws Exception {
        Field f = configuration.getDeclaredField("model");
        f.setAccessible(true);
        saved.putIfAbsent(f, f.get(null));
        f.set(null, model);
    }

    @After
    public void restoreModels() throws Exception {
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void qcomScanLedSwitchesItsBrightnessNode() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        configuredModel(DeviceConfiguration_qcom.class, "C66P_SM6115_110");
        ScanLed led = ScanLedManage.getInstance().getScanLed();
        assertSame(ScanMaxLed.getInstance(), led);
        File node = File.createTempFile("brightness", "");
        ((ScanMaxLed) led).file = node;

        led.on();
        assertEquals("255", read(node));
        led.off();
        assertEquals("0", read(node));

        led.init(RuntimeEnvironment.getApplication());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        led.blink();
        assertEquals("255", read(node));
        // a second blink inside lightTime + interval is dropped; the first one's timer turns it off
        led.blink(50, 50);
        for (int i = 0; i < 100 && !"0".equals(read(node)); i++) {
            Thread.sleep(10);
        }
        assertEquals("0", read(node));
        led.free();
    }

    @Test
    public void unknownQcomModelHasNoScanLed() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        configuredModel(DeviceConfiguration_qcom.class, "C4000");
        assertNull(ScanLedManage.getInstance().getScanLed());
    }

    @Test
    public void mtkScanLedFollowsTheModel() throws Exception {
        TestDevice.model(TestDevice.MTK);
        configuredModel(DeviceConfiguration_mtk.class, DeviceConfiguration_mtk.C72_6765);
        assertTrue(ScanLedManage_mtk.getInstance().getScanLed() instanceof C7X_6765_ScanLed_mtk);
        configuredModel(DeviceConfiguration_mtk.class, DeviceConfiguration_mtk.C90_6762_10);
        assertTrue(ScanLedManage_mtk.getInstance().getScanLed() instanceof C90_6762_ScanLed_mtk);
        configuredModel(DeviceConfiguration_mtk.class, "C4000");
        assertNull(ScanLedManage_mtk.getInstance().getScanLed());
        // the public manager hands MTK apps no LED: their decoders drive it themselves
        assertNull(ScanLedManage.getInstance().getScanLed());
    }
}
