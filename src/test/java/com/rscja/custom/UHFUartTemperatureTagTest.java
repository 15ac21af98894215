/*
 * Tests UHFUartTemperatureTag on a QCOM device. An inventory started before init is refused. After
 * init, a started inventory feeds the callback with each tag's calibration data, raw temperature
 * code and the temperature worked out from them. A second start while one runs is refused. The
 * test stops the inventory before reading the results and frees the reader at the end.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.custom.UHFUartTemperatureTag.UartTagTemperatureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UHFUartTemperatureTagTest {

    @Test
    public void inventoryConvertsTheTemperatureCodeWithTheTagCalibration() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, UHFUartTemperatureTag.class, "instance");
        UHFUartTemperatureTag reader = UHFUartTemperatureTag.getInstance4();
        // Before init there is nothing to run the inventory on, so it returns false.
        assertFalse(reader.inventoryTemperatureTag(20));
        assertTrue(reader.init(RuntimeEnvironment.getApplication()));

        List<UartTagTemperatureData> readings = new CopyOnWriteArrayList<>();
        reader.setCallback(readings::add);
        assertTrue(reader.inventoryTemperatureTag(20));
        // A second start while the first inventory runs is refused.
        assertFalse(reader.inventoryTemperatureTag(20));
        // Waits until the EPC1 tag has reported at least once.
        MainLooper.runUntil(() -> readings.stream().anyMatch(r -> EPC1.equals(r.getEpc())));
        reader.stopInventory();
        UartTagTemperatureData tag = readings.stream().filter(r -> EPC1.equals(r.getEpc())).findFirst().get();
        // The tag carries the same calibration the sensor calibration test starts from.
        assertEquals("00003E8834FA19C8", tag.getDataHex());
        assertEquals("03B6", tag.getRawTemp());
        // The raw code 03B6 converted with that calibration gives 22.0, the same result the sensor
        // test expects.
        assertEquals(22.0f, tag.getTemperature(), 0.001f);
        reader.free();
    }
}
