/*
 * Tests the network reader class against a stub reader on a local TCP port, with each test making
 * its own instance and calling init. The tests cover the version, an inventory, a filtered read
 * and write, and the destination-address round trip. They also cover a firmware upload in 64-byte
 * blocks, a failed init, and TIDs after a phase inventory. The last test checks that the UDP
 * client sends to and receives from a local datagram socket.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.stubs.reader.UrxReader;
import com.rscja.team.qcom.socket.UdpSocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFUrxNetworkTest {
    private final UrxReader reader = new UrxReader();
    private int port;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        port = reader.listenTcp(0);
    }

    @After
    public void tearDown() {
        reader.close();
    }

    @Test
    public void connectInventoryReadWriteDisconnect() throws Exception {
        RFIDWithUHFUrxNetwork uhf = new RFIDWithUHFUrxNetwork();
        assertTrue(uhf.init("127.0.0.1", port));
        assertEquals("E710_V7.1.2", uhf.getVersion());

        FixedReaderJob.inventory(uhf);

        // user bank of the second tag, selected by its EPC
        String epc = "E20000000000000000000002";
        // The filter is bank 1 from bit 32, 96 bits, matching the second tag's EPC, and the data
        // goes to bank 3 words 0 and 1. Reading the same words of the first tag returns zeros, so
        // only the selected tag was written.
        assertTrue(uhf.writeData("00000000", 1, 32, 96, epc, 3, 0, 2, "CAFE0102"));
        assertEquals("CAFE0102", uhf.readData("00000000", 1, 32, 96, epc, 3, 0, 2));
        assertEquals("00000000", uhf.readData("00000000", 1, 32, 96, "E20000000000000000000001", 3, 0, 2));

        assertTrue(uhf.setDestIP(new ReaderIPEntity("10.1.2.3", 9000)));
        assertEquals("10.1.2.3", uhf.getDestIP().getIp());
        assertEquals(9000, uhf.getDestIP().getPort());

        assertTrue(uhf.free());
        assertNull(uhf.getVersion());
    }

    @Test
    public void firmwareUpdateSendsTheFileInBlocks() {
        RFIDWithUHFUrxNetwork uhf = new RFIDWithUHFUrxNetwork();
        assertTrue(uhf.init("127.0.0.1", port));
        byte[] firmware = new byte[256];
        for (int i = 0; i < firmware.length; i++) {
            // Since 7 and 256 share no factor, i * 7 mod 256 gives each of the 256 byte values
            // once, so a lost, doubled or reordered block changes the final comparison.
            firmware[i] = (byte) (i * 7);
        }
        assertTrue(uhf.uhfJump2Boot());
        assertTrue(uhf.uhfStartUpdate());
        List<Integer> progress = new ArrayList<>();
        for (int at = 0; at < firmware.length; at += 64) {
            assertTrue(uhf.uhfUpdating(Arrays.copyOfRange(firmware, at, at + 64)));
            // Percent sent after each block: the block at 128 ends at 192, and 192 * 100 / 256 =
            // 75.
            progress.add((at + 64) * 100 / firmware.length);
        }
        assertTrue(uhf.uhfStopUpdate());
        assertEquals(Arrays.asList(25, 50, 75, 100), progress);
        // reader.firmware holds the bytes the stub received, which must equal the whole file in
        // order.
        assertArrayEquals(firmware, reader.firmware.toByteArray());
        uhf.free();
    }

    @Test
    public void initFailsWhereNothingListens() {
        reader.close();
        assertFalse(new RFIDWithUHFUrxNetwork().init("127.0.0.1", port));
    }

    @Test
    public void plainInventoryAfterAPhaseInventoryReadsWholeTids() {
        RFIDWithUHFUrxNetwork uhf = new RFIDWithUHFUrxNetwork();
        assertTrue(uhf.init("127.0.0.1", port));
        assertTrue(uhf.setEPCAndTIDMode());
        // A phase inventory in EPC+TID mode is started and stopped first. The plain run after it,
        // with a new callback, must still report each full 24-digit TID.
        assertTrue(uhf.startInventoryTag(new InventoryParameter(new InventoryParameter.ResultData().setNeedPhase(true))));
        assertTrue(uhf.stopInventory());
        Set<String> tids = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> tids.add(tag.getTid()));
        assertTrue(uhf.startInventoryTag());
        MainLooper.runUntil(() -> tids.size() >= 3);
        assertTrue(uhf.stopInventory());
        assertEquals(new HashSet<>(Arrays.asList("E28011700000000000000001", "E28011700000000000000002",
                "E28011700000000000000003")), tids);
        uhf.free();
    }

    @Test
    public void aPhaseStartWhileInventoryingKeepsTheRunningRule() {
        RFIDWithUHFUrxNetwork uhf = new RFIDWithUHFUrxNetwork();
        assertTrue(uhf.init("127.0.0.1", port));
        assertEquals(new HashSet<>(Arrays.asList("E28011700000000000000001", "E28011700000000000000002",
                "E28011700000000000000003")),
                FixedReaderJob.tidsAfterAPhaseStartWhileInventorying(uhf, uhf::startInventoryTag));
        uhf.free();
    }

    @Test
    public void theUdpClientSendsTheDataAndReceivesTheAnswer() throws Exception {
        try (DatagramSocket far = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // A two-second receive timeout keeps the test from blocking forever if nothing
            // arrives.
            far.setSoTimeout(2000);
            UdpSocketClient udp = new UdpSocketClient();
            assertTrue(udp.connect("127.0.0.1", far.getLocalPort()));
            assertTrue(udp.send(new byte[]{(byte) 0xA5, 0x5A, 0x00, 0x08}));
            DatagramPacket got = new DatagramPacket(new byte[64], 64);
            far.receive(got);
            assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x00, 0x08},
                    Arrays.copyOf(got.getData(), got.getLength()));
            // receive() listens on port 8888: the far end sends until the listener has it
            byte[][] heard = new byte[1][];
            Thread listener = new Thread(() -> heard[0] = udp.receive());
            // A daemon thread, so a receive that never returns does not keep the JVM alive.
            listener.setDaemon(true);
            listener.start();
            // Up to 100 sends, each followed by a 50 ms join, about five seconds in all. The loop
            // stops as soon as the listener thread ends with the datagram.
            for (int i = 0; i < 100 && listener.isAlive(); i++) {
                far.send(new DatagramPacket(new byte[]{0x0D, 0x0A}, 2, InetAddress.getByName("127.0.0.1"), 8888));
                listener.join(50);
            }
            assertArrayEquals(new byte[]{0x0D, 0x0A}, heard[0]);
            assertTrue(udp.close());
        }
    }
}
