/*
 * Tests the network reader client against a stub reader on a local TCP port. Each test first gets
 * the reader from getInstance and calls init, then connects to the stub's port. The tests check
 * connecting and the version, an inventory, and reading back a write. They also check the status
 * after disconnect, that connecting fails when nothing listens, and that the multi-device manager
 * keeps the first reader when the same IP is added twice.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHFRx;
import com.rscja.stubs.reader.UrxReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFRxNetworkTest {
    private final UrxReader reader = new UrxReader();
    private RFIDWithUHFRxNetwork uhf;
    private int port;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        // Port 0 lets the system pick a free port, and the port returned is the one connect must
        // use.
        port = reader.listenTcp(0);
        uhf = RFIDWithUHFRxNetwork.getInstance();
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        uhf.disconnect();
        reader.close();
    }

    @Test
    public void connectInventoryReadWriteDisconnect() throws Exception {
        assertTrue(uhf.connect("127.0.0.1", port));
        assertEquals(ConnectionStatus.CONNECTED, uhf.getConnectStatus());
        assertEquals("E710_V7.1.2", uhf.getVersion());

        FixedReaderJob.inventory(uhf);

        // Bank 3 from word 2, two words: eight hex digits, four per word, so the read of the same
        // range must return exactly what was written.
        assertTrue(uhf.writeData("00000000", 3, 2, 2, "BEEF0102"));
        assertEquals("BEEF0102", uhf.readData("00000000", 3, 2, 2));

        uhf.disconnect();
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }

    @Test
    public void connectFailsWhereNothingListens() {
        // Closing the stub first leaves no listener on the port, so connect returns false.
        reader.close();
        assertFalse(uhf.connect("127.0.0.1", port));
    }

    @Test
    public void addingAnAddedIpAgainKeepsItsReader() {
        RFIDWithUHFRxNetwork.ManageMultipleDevice devices =
                new RFIDWithUHFRxNetwork.ManageMultipleDevice(RuntimeEnvironment.getApplication());
        assertTrue(devices.addDevice("127.0.0.1", port));
        IUHFRx first = devices.getDevice("127.0.0.1");
        try {
            // A second add of the same IP must throw. The check after the catch then shows that
            // the reader stored by the first add is still the one returned.
            devices.addDevice("127.0.0.1", port);
            fail();
        } catch (RuntimeException expected) {
        }
        assertSame(first, devices.getDevice("127.0.0.1"));
    }

    @Test
    public void aPhaseStartWhileInventoryingKeepsTheRunningRule() {
        assertTrue(uhf.connect("127.0.0.1", port));
        assertEquals(new HashSet<>(Arrays.asList("E28011700000000000000001", "E28011700000000000000002",
                "E28011700000000000000003")),
                FixedReaderJob.tidsAfterAPhaseStartWhileInventorying(uhf, uhf::startInventoryTag));
    }
}
