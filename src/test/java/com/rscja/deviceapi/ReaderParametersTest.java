/*
 * Exercises ReaderBluetoothParameter and ReaderBootLoader through an IBluetoothData whose calls go
 * to a SocketManageR7 link. setUp connects that link over TCP to a UrxReader stub, and tearDown
 * closes it with close2. Each setter is followed by its getter, so a pass shows the value reached
 * the stub and came back. When the link is closed before the calls, getters return null or -1 and
 * setters return false. Two tests reach into the stub's records map directly: one checks the raw
 * bytes a setter stored, the other preloads a record for a getter to parse.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.ReaderIP;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.stubs.reader.UrxReader;
import com.rscja.team.qcom.socket.SocketManageR7;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader's Bluetooth module and boot parameters, asked over the link to a reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderParametersTest {
    private final UrxReader reader = new UrxReader();
    /**
     * Built unconnected; setUp connects it, and every IBluetoothData call below goes through it.
     */
    private final SocketManageR7 link = new SocketManageR7();

    /** The app's Bluetooth link to the reader, here a TCP one. */
    private final IBluetoothData bluetooth = new IBluetoothData() {
        @Override
        public UhfDataHandleBase.CmdInfo sendAndReceive(byte[] cmd, int timeout) {
            return link.sendAndReceive(cmd, timeout);
        }

        @Override
        public boolean send(byte[] cmd) {
            return link.send(cmd);
        }

        @Override
        public UhfDataHandleBase.CmdInfo getTagCmd() {
            // The last response the link received is handed back as the tag command.
            return link.getLastResponse();
        }

        @Override
        public String getBluetoothDeviceAddress() {
            return "00:11:22:33:44:55";
        }

        @Override
        public boolean isSupportRssi() {
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        // listenTcp(0) binds a free port and returns it; if this connect failed, every test would
        // see only the failure values.
        assertTrue(link.connect("127.0.0.1", reader.listenTcp(0)));
    }

    @After
    public void tearDown() {
        link.close2();
        reader.close();
    }

    @Test
    public void bluetoothParametersReadBack() {
        ReaderBluetoothParameter bt = ReaderBluetoothParameter.getInstance(bluetooth);
        assertTrue(bt.setBluetoothName("UR4-0815"));
        assertEquals("UR4-0815", bt.getBluetoothName());
        assertTrue(bt.setBaudrate(115200));
        assertEquals(115200, bt.getBaudrate());
        assertTrue(bt.setPinkey("123456"));
        assertEquals("123456", bt.getPinkey());
        // A PIN containing letters is refused, while the all-digit one above is kept.
        assertFalse(bt.setPinkey("12ab56"));
    }

    @Test
    public void bootParametersReadBack() {
        ReaderBootLoader boot = ReaderBootLoader.getInstance(bluetooth);
        assertTrue(boot.setDestinationIP("10.0.0.7"));
        assertEquals("10.0.0.7", boot.getDestinationIP());
        assertTrue(boot.setReaderPort(8080));
        assertEquals(8080, boot.getReaderPort());

        ReaderIP ip = new ReaderIP();
        ip.setIp("192.168.1.20").setGateway("192.168.1.1").setSubnetMask("255.255.255.0").setDns1("8.8.4.4");
        assertTrue(boot.setReaderIP(ip));
        ReaderIP got = boot.getReaderIP();
        assertEquals("192.168.1.20", got.getIp());
        assertEquals("192.168.1.1", got.getGateway());
        assertEquals("255.255.255.0", got.getSubnetMask());
        assertEquals("8.8.4.4", got.getDns1());
    }

    @Test
    public void noReplyGivesTheFailureValues() {
        // Closing the link first means no request gets a reply.
        link.close2();
        ReaderBootLoader boot = ReaderBootLoader.getInstance(bluetooth);
        assertNull(boot.getDestinationIP());
        assertEquals(-1, boot.getReaderPort());
        assertFalse(ReaderBluetoothParameter.getInstance(bluetooth).setBluetoothName("x"));
    }

    @Test
    public void connectionTimeIsSentAsOneValueByte() {
        assertTrue(ReaderBluetoothParameter.getInstance(bluetooth).setMinimumConnectionTime(30));
        // The stub files the stored value under records.get(0x03).get(0x09), and the time 30
        // arrives there as the single byte 30.
        assertArrayEquals(new byte[]{30}, reader.records.get(0x03).get(0x09));
    }

    @Test
    public void bluetoothInfoIsRead() {
        // computeIfAbsent creates the inner map when nothing has filled it yet. The value holds
        // two entries, each a key byte, a length byte and that many characters: 0x65 with length 2
        // gives H1 as the hardware version, and 0x68 with length 2 gives AB as the manufacturer.
        reader.records.computeIfAbsent(0x03, k -> new java.util.TreeMap<>())
                .put(0x16, new byte[]{0x65, 2, 'H', '1', 0x68, 2, 'A', 'B'});
        ReaderBluetoothParameter.BluetoothInfo info = ReaderBluetoothParameter.getInstance(bluetooth).getBluetoothInfo();
        assertEquals("H1", info.getHardwareVersion());
        assertEquals("AB", info.getManufactor());
    }
}
