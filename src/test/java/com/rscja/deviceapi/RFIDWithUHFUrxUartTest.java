/*
 * Runs the URx reader's UART API against a UrxReader stub that listens on a Unix socket named
 * ttyS1 inside a temp directory, and setUart hands that socket to the shared instance returned by
 * getInstance. setUp sets the device model and makes the directory. tearDown frees the instance,
 * closes the stub, then removes the socket file and the directory. One test walks a whole session:
 * connect, inventory, a tag write read back, work mode and reader IP, then free. The other checks
 * that init fails and leaves the reader disconnected when the far end never answers.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.FrameReader;
import com.rscja.stubs.reader.UrxReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFUrxUartTest {
    /**
     * JUnit makes a new test object for each test, so each test gets its own stub listener, which
     * tearDown closes.
     */
    private final UrxReader reader = new UrxReader();
    private Path dir;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        dir = Files.createTempDirectory("urx");
    }

    @After
    public void tearDown() throws Exception {
        // getInstance returns a shared instance, so it is freed here, before its stub closes, and
        // the next test's init starts from the disconnected state.
        RFIDWithUHFUrxUart.getInstance().free();
        reader.close();
        // The socket file must go first because Files.delete throws on a directory that is not
        // empty; deleteIfExists also copes with a test that never created the file.
        Files.deleteIfExists(dir.resolve("ttyS1"));
        Files.delete(dir);
    }

    @Test
    public void connectInventoryReadWriteDisconnect() throws Exception {
        RFIDWithUHFUrxUart uhf = RFIDWithUHFUrxUart.getInstance();
        uhf.setUart(reader.listenUnix(dir.resolve("ttyS1")));
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        assertEquals(ConnectionStatus.CONNECTED, uhf.getConnectStatus());

        FixedReaderJob.inventory(uhf);

        // Writes two words at word offset 0 of bank 3 with access password 00000000; two 16-bit
        // words are the eight hex digits given, and the read must return them unchanged.
        assertTrue(uhf.writeData("00000000", 3, 0, 2, "0BAD0BEE"));
        assertEquals("0BAD0BEE", uhf.readData("00000000", 3, 0, 2));

        // Each setting is set and then read back, so a pass shows the stub kept the value.
        assertTrue(uhf.setWorkMode(1));
        assertEquals(1, uhf.getWorkMode());
        assertTrue(uhf.setUhfReaderIP(new ReaderIPEntity("192.168.1.50", 8888)));
        assertEquals("192.168.1.50", uhf.getUhfReaderIP().getIp());

        assertTrue(uhf.free());
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }

    @Test
    public void initFailsWhenTheReaderDoesNotAnswer() throws Exception {
        // a port whose far end takes the frames and never answers: the version probes time out
        try (FrameReader silent = new FrameReader() {
            // An empty onFrame takes every frame and sends no reply.
            @Override
            protected void onFrame(Link link, int cmd, byte[] data) {
            }
        }) {
            // try-with-resources closes the silent listener when the test ends; tearDown still
            // frees the instance and removes the socket file.
            RFIDWithUHFUrxUart uhf = RFIDWithUHFUrxUart.getInstance();
            uhf.setUart(silent.listenUnix(dir.resolve("ttyS1")));
            assertFalse(uhf.init(RuntimeEnvironment.getApplication()));
            // A failed init must leave the instance disconnected.
            assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
        }
    }
}
