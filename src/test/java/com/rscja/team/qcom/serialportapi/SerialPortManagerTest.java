/*
 * Opens SerialPortManager on a Unix socket path where a FrameReader listens, so bytes sent reach
 * the reader and its replies come back through readData. The reader answers every frame with the
 * command plus one and the same data. The port manager is one shared instance, so it is closed
 * before and after every test.
 */
package com.rscja.team.qcom.serialportapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.stubs.reader.FrameReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

/** The serial port through the device's native library (its stand-in), to a reader on the line. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortManagerTest {

    private final SerialPortManager port = SerialPortManager.getInstance();
    private final FrameReader reader = new FrameReader() {
        @Override
        protected void onFrame(Link link, int cmd, byte[] data) {
            // Command 0x10 is answered as 0x11 with the same data, which is the frame expected
            // below.
            link.reply(cmd + 1, data);
        }
    };

    @Before
    public void setUp() {
        // the manager is one per process: a port an earlier test left open would be kept
        port.closeSerialPort();
    }

    @After
    public void tearDown() {
        port.closeSerialPort();
        // The port is closed before the reader it is connected to.
        reader.close();
    }

    @Test
    public void framesGoBothWaysOnTheLine() throws Exception {
        String line = reader.listenUnix(Files.createTempDirectory("sp").resolve("ttyS1"));
        assertTrue(port.openSerialPort(line, 115200));
        assertTrue(port.sendBytes(FrameReader.frame(0x10, new byte[]{1, 2})));
        byte[] got = null;
        // 500 reads at up to 20 ms each bound the wait for the reply to about 10 s.
        for (int i = 0; i < 500 && got == null; i++) { // each read waits up to 20 ms
            got = port.readData();
        }
        assertArrayEquals(FrameReader.frame(0x11, new byte[]{1, 2}), got);
        port.closeSerialPort();
        assertFalse(port.isOpen());
        // Once the port is closed, sends report false and reads give null.
        assertFalse(port.sendBytes(new byte[]{0}));
        assertNull(port.readData());
    }

    @Test
    public void aLineWithNobodyOnItDoesNotOpen() throws Exception {
        String line = reader.listenUnix(Files.createTempDirectory("sp").resolve("ttyS1"));
        // Closing the reader leaves a path nobody listens on, so opening fails. An empty path
        // fails as well.
        reader.close();
        assertFalse(port.openSerialPort(line, 115200));
        assertFalse(port.openSerialPort("", 115200));
        assertFalse(port.isOpen());
    }
}
