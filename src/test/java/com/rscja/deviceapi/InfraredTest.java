/*
 * Checks the infrared wrapper on an MTK model. Sending fails until open powers it on, and the
 * bytes sent come back from receive. The wattmeter reading is a fixed ID and power pair, the LED
 * follows gpio21, and close powers it off.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.team.mtk.deviceapi.DeviceAPI;
import com.rscja.team.mtk.deviceapi.DeviceModule;
import com.rscja.team.mtk.deviceapi.InfraredDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfraredTest {

    @Test
    public void openSendReceiveAndMeter() throws Exception {
        // Each class and static field name pair passed here names a singleton the wrapper relies
        // on, and getInstance runs only after this call.
        TestDevice.fresh(TestDevice.MTK, DeviceModule.class, "instance", InfraredDevice.class, "instance",
                Infrared.class, "single");
        Infrared ir = Infrared.getInstance();

        // Before open the wrapper is unpowered, so send returns false.
        assertFalse(ir.send(new byte[]{1}));
        assertTrue(ir.open());
        assertTrue(ir.isPowerOn());
        assertTrue(ir.send(new byte[]{0x68, 0x11, 0x16}));
        // receive returns exactly the three bytes just sent.
        assertArrayEquals(new byte[]{0x68, 0x11, 0x16}, ir.receive());
        // The ID (twelve digits) and the power (two decimals) are joined by a colon.
        assertEquals("000012345678:000123.45", ir.getIDAndPowerWithWattmeter());
        // The overload that takes 8 gives null, not a reading.
        assertNull(ir.getIDAndPowerWithWattmeter(8));
        ir.openLED();
        // openLED drives gpio21 to level 1, and closeLED below drops it back to 0.
        assertEquals(1, DeviceAPI.getInstance().levelOf("gpio21"));
        ir.closeLED();
        assertEquals(0, DeviceAPI.getInstance().levelOf("gpio21"));
        assertTrue(ir.close());
        assertFalse(ir.isPowerOn());
    }
}
