/*
 * Runs a UsbUhfReader over USB. The HostUsb shadow carries the USB-serial traffic to a
 * UhfFixedReader stub on a local TCP port, and init takes its device from HostUsb.attach. The test
 * clears UsbUhfReader's cached instance, then checks the connection, inventory, output 1 and a tag
 * write read back. tearDown frees the reader before closing the stub.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rscja.HostUsb;
import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.UhfFixedReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostUsb.class)
public class UsbUhfReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UhfFixedReader reader = new UhfFixedReader();
    private UsbUhfReader uhf;

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void a4OverUsbInventoryAndOutputs() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        // Clearing the cached instance before getInstance stops a reader opened by another test
        // from being reused.
        TestDevice.clearStatic(UsbUhfReader.class, "instance");
        HostUsb.port = reader.listenTcp(0);
        uhf = UsbUhfReader.getInstance();
        assertTrue(uhf.init(HostUsb.attach(context, 0x067B, 0x2303, true), context));
        assertEquals(ConnectionStatus.CONNECTED, uhf.getConnectStatus());

        FixedReaderJob.inventory(uhf);

        assertTrue(uhf.output1On());
        // The stub records each output's state by key; after output1On, the key 0x0E holds 1.
        assertEquals(Integer.valueOf(1), reader.outputs.get(0x0E));
        assertTrue(uhf.writeData("00000000", 3, 0, 2, "C0FFEE00"));
        assertEquals("C0FFEE00", uhf.readData("00000000", 3, 0, 2));
    }
}
