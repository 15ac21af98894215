/*
 * Runs one power, init, send and receive sequence against the generic Module on both a Qualcomm
 * and an MTK model. The shared helper keeps the two platforms under identical expectations.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.team.mtk.deviceapi.DeviceModule;
import com.rscja.team.qcom.deviceapi.QcomDeviceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    private Module open(String model) throws Exception {
        TestDevice.fresh(model, QcomDeviceModule.class, "instance", DeviceModule.class, "instance",
                Module.class, "single");
        return Module.getInstance();
    }

    private void powerOnSendReceive(Module module) {
        // Powering on with 9 is refused, while 1 is accepted and is used for every later call.
        assertFalse(module.powerOn(9));
        assertTrue(module.powerOn(1));
        assertTrue(module.init(1));
        // An empty frame is rejected, so send returns false.
        assertFalse(module.send(new byte[0]));
        assertTrue(module.send(new byte[]{0x7E, 0x01, 0x02}));
        assertArrayEquals(new byte[]{0x7E, 0x01, 0x02}, module.receive());
        byte[] reply = new byte[16];
        // sendAndReceive returns the reply length, 2, and places the reply at the start of the
        // 16-byte buffer. That is why reply[1] holds the 0x66 that was sent second.
        assertEquals(2, module.sendAndReceive(new byte[]{0x55, 0x66}, reply));
        assertEquals(0x66, reply[1]);
        assertTrue(module.free());
        assertTrue(module.powerOff(1));
    }

    @Test
    public void qcom() throws Exception {
        powerOnSendReceive(open(TestDevice.QCOM));
    }

    @Test
    public void mtk() throws Exception {
        powerOnSendReceive(open(TestDevice.MTK));
    }
}
