/*
 * Drives an A8 fixed reader over RS232 on a line to a local UhfFixedReader, using the shared job
 * with output 3 and 0x10. It also checks that init fails on a closed line and that free succeeds
 * after init.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.UhfFixedReader;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFA8RS232Qcom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFA8RS232Test {

    private final UhfFixedReader reader = new UhfFixedReader();
    private RFIDWithUHFA8RS232 uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.model("");
        TestDevice.clearStatic(RFIDWithUHFA8RS232.class, "rfidWithUHFA8RS232");
        // The public A8 singleton and the Qualcomm RS232 instance are cleared together before
        // getInstance.
        TestDevice.clearStatic(RFIDWithUHFA8RS232Qcom.class, "instance4");
        uhf = RFIDWithUHFA8RS232.getInstance();
        // the UART the app names is a line to the reader stand-in
        uhf.setUart(reader.listenUnix(Files.createTempDirectory("a8").resolve("ttyS8")));
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void a8ReaderOverRs232() throws Exception {
        // Output 3, the value 0x10 and inputStatus are the values used for the A8 over RS232.
        FixedReaderJob.run(uhf, reader, uhf::output3On, uhf::output3Off, 0x10, uhf::inputStatus);
    }

    @Test
    public void lineWithNoReaderFails() {
        reader.close();
        // Once the reader is closed, init returns false and the status stays DISCONNECTED.
        assertFalse(uhf.init(RuntimeEnvironment.getApplication()));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }

    @Test
    public void freeAfterInitReportsSuccess() {
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        assertTrue(uhf.free());
    }
}
