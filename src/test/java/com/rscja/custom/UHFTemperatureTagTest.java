/*
 * Tests UHFTemperatureTag over Bluetooth LE against a HandheldUhfReader stub. It runs once with
 * the stub's default BLE hardware and once with its bleHardware changed. readTemperatureTags
 * resets the instance, opens a BleReaderBridge at the given address, inits and connects the API,
 * then starts a temperature inventory. It waits until the tag ending in 03 reports and then stops
 * the inventory. The order is init, then connect, then inventory.
 */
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
        Map<String, Float> temperatures = readTemperatureTags(new HandheldUhfReader(), "C4:7D:46:01:02:05");
        // Only this case checks the value, 35.0. The second case only needs the reading to arrive.
        assertEquals(35.0f, temperatures.get("E20000000000000000000003"), 0.001f);
    }

    @Test
    public void firstGenerationModuleReadsTemperatureTags() throws Exception {
        HandheldUhfReader reader = new HandheldUhfReader();
        // Changes the hardware name the stub reports, so the other module branch is taken.
        reader.bleHardware = "nRF51822";
        readTemperatureTags(reader, "C4:7D:46:01:02:06");
    }

    private Map<String, Float> readTemperatureTags(HandheldUhfReader reader, String address) throws Exception {
        TestDevice.fresh(TestDevice.QCOM, UHFTemperatureTag.class, "instance");
        // try-with-resources closes the bridge even when an assertion fails.
        try (BleReaderBridge bridge = new BleReaderBridge(reader, address)) {
            UHFTemperatureTag tag = UHFTemperatureTag.getInstance3();
            assertTrue(tag.init(RuntimeEnvironment.getApplication()));
            // A concurrent map, because the callback may put readings while runUntil checks the
            // map.
            Map<String, Float> temperatures = new ConcurrentHashMap<>();
            tag.setCallback(data -> temperatures.put(data.getEpc(), data.getTemperature()));
            // Connects after init and after the callback is set, so the first readings already
            // reach the map.
            bridge.connect(tag);

            assertTrue(tag.inventoryTemperatureTag(30));
            MainLooper.runUntil(() -> temperatures.containsKey("E20000000000000000000003"));
            // stopInventory must succeed before the bridge is closed.
            assertTrue(tag.stopInventory());
            return temperatures;
        }
    }
}
