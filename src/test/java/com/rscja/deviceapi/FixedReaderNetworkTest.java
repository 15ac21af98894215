/*
 * Runs the full fixed-reader job against a UhfFixedReader over TCP on the loopback address. The A4
 * reader drives the relay with sub-command 0x0F, and the A8 reader with sub-command 0x11. Both
 * also query inputs through inputStatus. A last test closes the listening reader before init and
 * expects init to fail.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertFalse;

import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.stubs.reader.UhfFixedReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The A4 and A8 fixed readers on the network (RFIDWithUHFA4NetWork, RFIDWithUHFA8NetWork). */
@RunWith(RobolectricTestRunner.class)
public class FixedReaderNetworkTest {

    /**
     * A new reader is created for each test and closed in tearDown.
     */
    private final UhfFixedReader reader = new UhfFixedReader();
    private int port;
    /**
     * Each test stores its reader here so tearDown can free it.
     */
    private IUHF uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        // Port 0 lets the system choose a free port, and listenTcp returns the one it bound.
        port = reader.listenTcp(0);
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void a4ReaderOverTcp() throws Exception {
        RFIDWithUHFA4NetWork a4 = new RFIDWithUHFA4NetWork();
        uhf = a4;
        a4.setIPAndPort("127.0.0.1", port);
        // The A4 reader switches output 2, which the reader records under sub-command 0x0F.
        FixedReaderJob.run(a4, reader, a4::output2On, a4::output2Off, 0x0F, a4::inputStatus);
    }

    @Test
    public void a8ReaderOverTcp() throws Exception {
        RFIDWithUHFA8NetWork a8 = new RFIDWithUHFA8NetWork();
        uhf = a8;
        a8.setIPAndPort("127.0.0.1", port);
        // The A8 reader switches output 4, which the reader records under sub-command 0x11.
        FixedReaderJob.run(a8, reader, a8::output4On, a8::output4Off, 0x11, a8::inputStatus);
    }

    @Test
    public void portWithNoReaderFails() {
        RFIDWithUHFA8NetWork a8 = new RFIDWithUHFA8NetWork();
        uhf = a8;
        a8.setIPAndPort("127.0.0.1", port);
        // With the listener closed before init, nothing answers on the port, so init returns
        // false.
        reader.close();
        assertFalse(a8.init(RuntimeEnvironment.getApplication()));
    }
}
