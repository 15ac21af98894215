/*
 * Tests the USB reader through the HostUsb shadow, which attaches fake USB devices and is given
 * the TCP port of a stub handheld reader in setUp. The tests cover a full open, inventory, read,
 * write and close. They also check that a foreign device or one without permission is refused,
 * that an open can be retried after a busy interface, and that an open fails with nothing
 * attached.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.rscja.HostUsb;
import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.HandheldUhfReader;
import com.rscja.team.qcom.deviceapi.QcomUsbUhfReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostUsb.class)
public class RFIDWithUHFUSBTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final HandheldUhfReader reader = new HandheldUhfReader();
    private RFIDWithUHFUSB uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, QcomUsbUhfReader.class, "instance", RFIDWithUHFUSB.class, "single");
        HostUsb.port = reader.listenTcp(0);
        uhf = RFIDWithUHFUSB.getInstance();
    }

    @After
    public void tearDown() {
        // interfaceBusy is a static flag on the shadow, reset here so a test that sets it cannot
        // affect the next one.
        HostUsb.interfaceBusy = false;
        uhf.free();
        reader.close();
    }

    @Test
    public void openInventoryReadWriteClose() throws Exception {
        // the reader's USB serial bridge (vendor 8263, product 769)
        HostUsb.attach(context, 8263, 769, true);
        assertTrue(uhf.init(context));
        assertEquals(ConnectionStatus.CONNECTED, uhf.getConnectStatus());
        assertEquals("E510_V5.1.2", uhf.getVersion());

        Set<String> epcs = FixedReaderJob.inventory(uhf);
        assertTrue(epcs.contains("E20000000000000000000001"));
        assertTrue(epcs.contains("E20000000000000000000002"));

        // Bank 3 words 0 to 3 read as 16 zero digits. Writing two words at word 1 changes only hex
        // digits 4 to 11, hence "0000CAFEBABE0000".
        assertEquals("0000000000000000", uhf.readData("00000000", 3, 0, 4));
        assertTrue(uhf.writeData("00000000", 3, 1, 2, "CAFEBABE"));
        assertEquals("0000CAFEBABE0000", uhf.readData("00000000", 3, 0, 4));

        assertTrue(uhf.free());
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }

    @Test
    public void opensOnlyThePermittedReaderBridge() throws Exception {
        // another USB device is not taken for the reader
        assertFalse(uhf.init(HostUsb.attach(context, 0x1234, 0x5678, true), context));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
        // without the user's permission the port asks for it (2) and stays closed
        assertFalse(uhf.init(HostUsb.attach(context, 8263, 769, false), context));
        assertEquals(2, uhf.getErrCode());
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }

    @Test
    public void opensAgainOnceTheInterfaceIsFree() {
        UsbDevice device = HostUsb.attach(context, 8263, 769, true);
        HostUsb.interfaceBusy = true;
        // The first init fails while the interface is claimed. The second, on the same UsbDevice,
        // must succeed, so a failed open leaves nothing behind that blocks a retry.
        assertFalse(uhf.init(device, context));
        HostUsb.interfaceBusy = false;
        assertTrue(uhf.init(device, context));
        assertEquals("E510_V5.1.2", uhf.getVersion());
    }

    @Test
    public void openWithoutReaderFailsCleanly() {
        // No device is attached in this test, so init fails, and the version is an empty string
        // rather than null.
        assertFalse(uhf.init(context));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
        assertEquals("", uhf.getVersion());
    }
}
