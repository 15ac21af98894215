/*
 * Drives the host reader singleton over a TCP link to the stub reader, then over a Unix socket
 * file given to setUart. It also checks that calls fail when neither link is set up. setUp clears
 * the static instance so each test builds a new one, and tearDown frees it and removes the socket
 * file and the temp directory.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.stubs.reader.UrxReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFUrxHostTest {
    private final UrxReader reader = new UrxReader();
    private Path dir;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        TestDevice.clearStatic(RFIDWithUHFUrxHost.class, "instance");
        dir = Files.createTempDirectory("urx");
    }

    @After
    public void tearDown() throws Exception {
        RFIDWithUHFUrxHost.getInstance().free();
        reader.close();
        // The socket file must be deleted first, since Files.delete fails on a directory that is
        // not empty.
        Files.deleteIfExists(dir.resolve("ttyS3"));
        Files.delete(dir);
    }

    @Test
    public void runsOnTheNetworkThenOnTheUart() throws Exception {
        RFIDWithUHFUrxHost uhf = RFIDWithUHFUrxHost.getInstance();
        assertTrue(uhf.init("127.0.0.1", reader.listenTcp(0)));
        Set<String> seen = FixedReaderJob.inventory(uhf);
        assertTrue(uhf.writeData("00000000", 3, 4, 1, "1234"));
        assertEquals("1234", uhf.readData("00000000", 3, 4, 1));

        // switching to the UART frees the network link; the callback set earlier follows
        uhf.setUart(reader.listenUnix(dir.resolve("ttyS3")));
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        // seen is the set that FixedReaderJob's callback fills. Clearing it and starting again
        // shows that the callback kept across the switch reports all three tags.
        seen.clear();
        assertTrue(uhf.startInventoryTag());
        MainLooper.runUntil(() -> seen.size() == 3);
        assertTrue(uhf.stopInventory());
        // The word written over the network reads back over the UART, since both links reach the
        // same stub reader.
        assertEquals("1234", uhf.readData("00000000", 3, 4, 1));
    }

    @Test
    public void withoutATransportCallsFail() {
        RFIDWithUHFUrxHost uhf = RFIDWithUHFUrxHost.getInstance();
        assertFalse(uhf.startInventoryTag());
        assertNull(uhf.getVersion());
        assertEquals(-1, uhf.getWorkMode());
    }
}
