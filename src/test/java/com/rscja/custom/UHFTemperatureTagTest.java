package com.rscja.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rscja.BleReaderBridge;
import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.stubs.reader.HandheldUhfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class UHFTemperatureTagTest {

    @Test
    public void readsTemperatureTagOverBle() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, UHFTemperatureTag.class, "instance");
        try (BleReaderBridge bridge = new BleReaderBridge(new HandheldUhfReader(), "C4:7D:46:01:02:05")) {
            UHFTemperatureTag tag = UHFTemperatureTag.getInstance3();
            assertTrue(tag.init(RuntimeEnvironment.getApplication()));
            Map<String, Float> temperatures = new ConcurrentHashMap<>();
            tag.setCallback(data -> temperatures.put(data.getEpc(), data.getTemperature()));
            bridge.connect(tag);

            assertTrue(tag.inventoryTemperatureTag(30));
            MainLooper.runUntil(() -> temperatures.containsKey("E20000000000000000000003"));
            assertTrue(tag.stopInventory());
            assertEquals(35.0f, temperatures.get("E20000000000000000000003"), 0.001f);
        }
    }

    @Test
    public void firstGenerationModuleReadsTemperatureTags() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, UHFTemperatureTag.class, "instance");
        HandheldUhfReader reader = new HandheldUhfReader();
        reader.bleHardware = "nRF51822";
        try (BleReaderBridge bridge = new BleReaderBridge(reader, "C4:7D:46:01:02:06")) {
            UHFTemperatureTag tag = UHFTemperatureTag.getInstance3();
            assertTrue(tag.init(RuntimeEnvironment.getApplication()));
            Map<String, Float> temperatures = new ConcurrentHashMap<>();
            tag.setCallback(data -> temperatures.put(data.getEpc(), data.getTemperature()));
            bridge.connect(tag);

            assertTrue(tag.inventoryTemperatureTag(30));
            MainLooper.runUntil(() -> temperatures.containsKey("E20000000000000000000003"));
            assertTrue(tag.stopInventory());
        }
    }
}
