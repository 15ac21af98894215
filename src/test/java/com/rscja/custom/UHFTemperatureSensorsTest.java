/*
 * Tests UHFTemperatureSensors on an MTK device. In EPC-and-user mode, a single read gives the EPC
 * together with temperature, contact resistance and pressure, and a continuous inventory feeds the
 * temperature callback. In EPC-and-TID mode the sensor values stay at zero. The plain
 * inventorySingleTag is not offered by this class; single reads go through
 * inventorySingleTemperatureTag2.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.custom.UHFTemperatureSensors.TemperatureTagInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UHFTemperatureSensorsTest {

    @Test
    public void readsTheSensorValuesOfTheTags() throws Exception {
        TestDevice.fresh(TestDevice.MTK, UHFTemperatureSensors.class, "instance");
        UHFTemperatureSensors sensors = UHFTemperatureSensors.getInstance2();
        assertTrue(sensors.init(RuntimeEnvironment.getApplication()));
        assertTrue(sensors.setEPCUserMode());

        TemperatureTagInfo single = sensors.inventorySingleTemperatureTag2();
        assertEquals(EPC1, single.getTagInfo().getEPC());
        assertEquals(22.0f, single.getTemperature(), 0.001f);
        // Contact resistance is checked with a tolerance of 0.02, wider than the 0.001 used for
        // temperature.
        assertEquals(22.0f, single.getContactResistance(), 0.02f);
        assertEquals(1013, single.getPressure());
        // User mode reads no TID, so it stays null.
        assertNull(single.getTagInfo().getTid());

        // A copy-on-write list lets the callback add readings while runUntil streams over the
        // list.
        List<TemperatureTagInfo> seen = new CopyOnWriteArrayList<>();
        sensors.setTemperatureCallback(seen::add);
        assertTrue(sensors.startInventoryTag());
        // Waits for a reading of 24.0, a value the single read above did not give.
        MainLooper.runUntil(() -> seen.stream().anyMatch(t -> t.getTemperature() == 24.0f));
        sensors.stopInventory();

        // with a plain TID the tag comes without sensor values
        assertTrue(sensors.setEPCAndTIDMode());
        // A tag read without sensor data reports a temperature of exactly 0.
        assertEquals(0f, sensors.inventorySingleTemperatureTag2().getTemperature(), 0f);
        try {
            // The plain single read throws UnsupportedOperationException, so fail is never
            // reached.
            sensors.inventorySingleTag();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        sensors.free();
    }
}
