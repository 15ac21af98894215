/*
 * Drives an A4 fixed reader over RS232 on a line to a local UhfFixedReader. It runs the shared job
 * with output 1 and 0x0E, and checks that init fails once the reader is closed. It also checks
 * that free succeeds after init and that a running inventory is not started a second time.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.UhfFixedReader;
import com.rscja.team.qcom.deviceapi.UhfA4Rs232Qcom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFA4RS232Test {

    private final UhfFixedReader reader = new UhfFixedReader();
    private RFIDWithUHFA4RS232 uhf;

    @Before
    public void setUp() throws Exception {
        // An empty model string is used for this UART reader.
        TestDevice.model("");
        TestDevice.clearStatic(RFIDWithUHFA4RS232.class, "uhfa4UART");
        // Both the public singleton and the Qualcomm RS232 instance are cleared so setUart applies
        // to a new pair.
        TestDevice.clearStatic(UhfA4Rs232Qcom.class, "instance3");
        uhf = RFIDWithUHFA4RS232.getInstance();
        // the UART the app names is a line to the reader stand-in
        uhf.setUart(reader.listenUnix(Files.createTempDirectory("a4").resolve("ttyS4")));
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void a4ReaderOverRs232() throws Exception {
        // Output 1, the value 0x0E and inputStatus are the values used for the A4 over RS232.
        FixedReaderJob.run(uhf, reader, uhf::output1On, uhf::output1Off, 0x0E, uhf::inputStatus);
    }

    @Test
    public void lineWithNoReaderFails() {
        reader.close();
        // With nothing on the line, init returns false and the reader stays DISCONNECTED.
        assertFalse(uhf.init(RuntimeEnvironment.getApplication()));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }

    @Test
    public void freeAfterInitReportsSuccess() {
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        assertTrue(uhf.free());
    }

    @Test
    public void startedInventoryIsReportedAndNotStartedTwice() {
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        assertTrue(uhf.startInventoryTag());
        assertTrue(uhf.isInventorying());
        // Starting while an inventory is already running returns false, and stopInventory still
        // ends the first one.
        assertFalse(uhf.startInventoryTag());
        assertTrue(uhf.stopInventory());
    }
}
