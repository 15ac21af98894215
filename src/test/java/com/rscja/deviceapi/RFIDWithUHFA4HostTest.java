/*
 * Drives an A4 fixed reader over TCP on a Qualcomm model, against a local UrxReader listening on a
 * port chosen at setup. The shared FixedReaderJob runs the common reader work with output 2 and
 * 0x0F. A second test buffers a firmware file in two pieces, upgrades, and checks the progress
 * values, the messages and the bytes the reader received. tearDown frees the reader before closing
 * the listener.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.stubs.reader.UrxReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFA4HostTest {
    /**
     * Holds what the A4 receives, including the upgrade bytes in service.
     */
    private final UrxReader reader = new UrxReader();
    private RFIDWithUHFA4Host uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        // Clears the A4 host singleton so getInstance builds a new one for each test.
        TestDevice.clearStatic(RFIDWithUHFA4Host.class, "rfidWithUHFA4Host");
        uhf = RFIDWithUHFA4Host.getInstance();
        // Listening on port 0 lets the operating system pick a free port, and that port is what
        // the reader is pointed at.
        uhf.setIPAndPort("127.0.0.1", reader.listenTcp(0));
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void a4ReaderOverTheNetwork() throws Exception {
        // Outputs 2 on and off, the value 0x0F and inputStatus are the A4-over-TCP variants that
        // the shared job checks.
        FixedReaderJob.run(uhf, reader, uhf::output2On, uhf::output2Off, 0x0F, uhf::inputStatus);
    }

    @Test
    public void upgradeSendsTheFileInBlocksAndReportsProgress() {
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<String> messages = new CopyOnWriteArrayList<>();
        uhf.setUpgradeProgress(new IUpgradeProgress() {
            @Override
            public void progress(int value) {
                progress.add(value);
            }

            @Override
            public void mesage(String msg) {
                messages.add(msg);
            }
        });
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
        byte[] file = new byte[25000];
        for (int i = 0; i < file.length; i++) {
            // i % 251 gives a byte pattern that does not repeat on power-of-two boundaries, so a
            // misplaced block would show up in the comparison at the end.
            file[i] = (byte) (i % 251);
        }
        uhf.readyUpgradeUHFService();
        assertTrue(uhf.setUpgradeUHFServiceData(Arrays.copyOfRange(file, 0, 12000)));
        // The two buffered pieces, 12000 and 13000 bytes, are joined before startUpgradeUHFService
        // sends them.
        assertTrue(uhf.setUpgradeUHFServiceData(Arrays.copyOfRange(file, 12000, file.length)));
        assertTrue(uhf.startUpgradeUHFService());
        // Progress rises in thirds, 33, 66 and 99, then reports 100 once the upgrade completes.
        assertEquals(Arrays.asList(0, 33, 66, 99, 100), progress);
        assertEquals(Arrays.asList("success!"), messages);
        // The reader holds the whole 25000-byte file in its original order.
        assertArrayEquals(file, reader.service.toByteArray());

        // nothing buffered: refused, and said so
        assertFalse(uhf.startUpgradeUHFService());
        // The refusal is reported through mesage, as the last message.
        assertEquals("no data!", messages.get(messages.size() - 1));
    }
}
