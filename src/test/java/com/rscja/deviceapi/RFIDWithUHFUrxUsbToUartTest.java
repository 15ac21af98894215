/*
 * Opens the URx reader through a USB-to-serial device under the HostUsb shadow. HostUsb.port
 * points the shadow at the stub's TCP port, and HostUsb.attach supplies the USB device that
 * setUsbDevice hands to the reader. setUp resets the cached singletons named to TestDevice.fresh,
 * so getInstance builds a new reader for each test; tearDown frees it and closes the stub. The
 * tests cover a full session, the beep switch, and init with no device set.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rscja.HostUsb;
import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.UrxReader;
import com.rscja.team.qcom.deviceapi.QcomUhfReader2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostUsb.class)
public class RFIDWithUHFUrxUsbToUartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UrxReader reader = new UrxReader();
    private RFIDWithUHFUrxUsbToUart uhf;

    @Before
    public void setUp() throws Exception {
        // Clearing QcomUhfReader2.instance and RFIDWithUHFUrxUsbToUart.rfidWithUHFUrxUart stops a
        // reader bound to an earlier test's port from being reused.
        TestDevice.fresh(TestDevice.QCOM, QcomUhfReader2.class, "instance", RFIDWithUHFUrxUsbToUart.class, "rfidWithUHFUrxUart");
        // Port 0 lets the system pick a free port; listenTcp returns the port it bound.
        HostUsb.port = reader.listenTcp(0);
        uhf = RFIDWithUHFUrxUsbToUart.getInstance();
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void openInventoryReadWriteClose() throws Exception {
        // the reader's PL2303 bridge
        uhf.setUsbDevice(HostUsb.attach(context, 0x067B, 0x2303, true));
        assertTrue(uhf.init(context));
        assertEquals(ConnectionStatus.CONNECTED, uhf.getConnectStatus());
        // The version string comes from the stub's reply to the version request.
        assertEquals("E710_V7.1.2", uhf.getVersion());

        FixedReaderJob.inventory(uhf);

        assertTrue(uhf.writeData("00000000", 3, 0, 2, "C0FFEE00"));
        assertEquals("C0FFEE00", uhf.readData("00000000", 3, 0, 2));

        assertTrue(uhf.free());
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }

    @Test
    public void beepSwitchesOnAndOff() {
        uhf.setUsbDevice(HostUsb.attach(context, 0x067B, 0x2303, true));
        assertTrue(uhf.init(context));
        assertTrue(uhf.disableBeep());
        assertFalse(uhf.isEnableBeep());
        assertTrue(uhf.enableBeep());
        assertTrue(uhf.isEnableBeep());
    }

    @Test
    public void openWithNoReaderAttachedFails() {
        // setUsbDevice is never called in this test, so init has no device to open and must return
        // false.
        assertFalse(uhf.init(context));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }
}
