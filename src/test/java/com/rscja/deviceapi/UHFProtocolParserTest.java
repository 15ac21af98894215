/*
 * Tests the UHF frame codec in both directions. UhfProtocolParser.getInstance7 builds request
 * frames and wraps test payloads through makeSendData. UhfUrAxDataHandler assembles received bytes
 * into CmdInfo frames looked up by command. The static UHFProtocolParser methods turn frame data
 * into UHFTAGInfo records. The cases are a two-tag reply arriving in two pieces, a bad checksum,
 * records with TID and user data, lock flags, a 128-tag frame, a byte above 127, and a filtered
 * wait that passes over an earlier frame.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.SystemClock;

import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.uhfhandler.UhfUrAxDataHandler;
import com.rscja.utility.StringUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UHFProtocolParserTest {
    // PC 3000 (6 words), EPC, RSSI FDA3 (-60.4 dBm), antenna 2
    private static final String TAG1 = "3000E20000000000000000000001FDA302";
    /**
     * Same layout as TAG1, but the EPC ends in 02 and the antenna is 1. Each record is 17 bytes,
     * the 0x11 that precedes it in a reply: 2 bytes of PC, 12 of EPC (6 words), 2 of RSSI and 1 of
     * antenna.
     */
    private static final String TAG2 = "3000E20000000000000000000002FDA301";

    @Test
    public void buildsARequestAndParsesTheTagsOfItsReply() {
        byte[] request = UhfProtocolParser.getInstance7().getReadTagSendData();
        // The request bytes are compared exactly, so any change to the framing fails here.
        assertArrayEquals(StringUtility.hexString2Bytes("A55A0008E0E80D0A"), request);

        // reply 0xE1: counter 0001, two records of 17 bytes
        byte[] reply = frame(0xE1, "000102" + "11" + TAG1 + "11" + TAG2);
        UhfUrAxDataHandler handler = new UhfUrAxDataHandler();
        // Splitting after 9 bytes checks that the handler holds a partial frame until the rest
        // arrives.
        handler.receive(Arrays.copyOfRange(reply, 0, 9));
        handler.receive(Arrays.copyOfRange(reply, 9, reply.length));
        // Both pieces were received before this call, so the frame is already complete when asked
        // for.
        CmdInfo cmd = handler.waitLatest(0xE1, 0);
        assertNotNull(cmd);

        // setContainAnt(true) makes the last byte of each record come back as the antenna, as the
        // getAnt asserts show.
        List<UHFTAGInfo> tags = UHFProtocolParser.parseReadTagDataList(cmd, new TagInfoRule().setContainAnt(true));
        assertEquals(2, tags.size());
        assertEquals("E20000000000000000000001", tags.get(0).getEPC());
        assertEquals("2", tags.get(0).getAnt());
        assertEquals("-60.40", tags.get(0).getRssi());
        assertEquals("E20000000000000000000002", tags.get(1).getEPC());
        // Indexes follow the order of the records in the frame: the second tag gets 1.
        assertEquals(1, tags.get(1).getIndex());
    }

    @Test
    public void aFrameWithAWrongChecksumIsRejected() {
        byte[] reply = frame(0xE1, "000101" + "11" + TAG1);
        // Flips the low bit of the third-from-last byte, which this test treats as the checksum,
        // so the frame must be dropped.
        reply[reply.length - 3] ^= 0x01;
        UhfUrAxDataHandler handler = new UhfUrAxDataHandler();
        handler.receive(reply);
        assertNull(handler.waitLatest(0xE1, 0));
        // the next good frame still gets through
        handler.receive(frame(0x03, "070102"));
        // The version payload 070102 parses to E710_V7.1.2, the same string the USB-to-UART test
        // reads from the stub.
        assertEquals("E710_V7.1.2", UhfProtocolParser.getInstance7().parseVersionData(handler.waitLatest(0x03, 0).data));
    }

    @Test
    public void parsesTagRecordsWithAndWithoutTidAndAntenna() {
        // PC 3000 gives a 12-byte EPC, so the bytes before RSSI and antenna split into a 12-byte
        // TID and a 2-byte user area, CAFE.
        UHFTAGInfo tag = UHFProtocolParser.parseReadTagDataNoRule(StringUtility.hexString2Bytes(
                "3000E20000000000000000000001" + "E2801170200012345678ABCD" + "CAFE" + "FDA302"), true);
        assertEquals("E2801170200012345678ABCD", tag.getTid());
        assertEquals("CAFE", tag.getUser());
        assertEquals("2", tag.getAnt());

        // Each record is a length byte followed by that many EPC bytes: 02 then ABCD, and 04 then
        // 12345678. The header's third byte, 02, matches the record count.
        ArrayList<UHFTAGInfo> epcs = UHFProtocolParser.parseReadTagDataEpc(StringUtility.hexString2Bytes("000502" + "02ABCD" + "0412345678"));
        assertEquals(Arrays.asList("ABCD", "12345678"), Arrays.asList(epcs.get(0).getEPC(), epcs.get(1).getEPC()));
        // A record holding only the PC, with a null rule, yields null rather than a tag.
        assertNull(UHFProtocolParser.parseReadTagDataWithRule(new byte[]{0x30, 0x00}, null));
    }

    @Test
    public void buildsLockFlags() {
        // The outputs are compared as exact hex strings; an empty list and a second argument of 8
        // both throw IllegalArgumentException.
        assertEquals("000802", UHFProtocolParser.buildFlagsHex(new ArrayList<>(Arrays.asList(80)), 16));
        assertEquals("0C0300", UHFProtocolParser.buildFlagsHex(new ArrayList<>(Arrays.asList(16)), 48));
        assertThrows(IllegalArgumentException.class, () -> UHFProtocolParser.buildFlagsHex(new ArrayList<>(), 16));
        assertThrows(IllegalArgumentException.class, () -> UHFProtocolParser.buildFlagsHex(new ArrayList<>(Arrays.asList(16)), 8));
    }

    @Test
    public void aFrameOf128TagsKeepsEveryTag() {
        // The header's third byte, 0x80, is 128, which a signed Java byte reads as -128, yet all
        // 128 records must still be parsed.
        StringBuilder hex = new StringBuilder("000080");
        for (int i = 0; i < 128; i++) {
            // Each record is length 02, then AB and the index byte, so the last EPC is AB7F.
            hex.append(String.format("02AB%02X", i));
        }
        ArrayList<UHFTAGInfo> tags = UHFProtocolParser.parseReadTagDataEpc(StringUtility.hexString2Bytes(hex.toString()));
        assertEquals(128, tags.size());
        assertEquals("AB7F", tags.get(127).getEPC());
    }

    /**
     * C8 is 200, which a signed byte reads as -56; the parsed array must still hold 200.
     */
    @Test
    public void aDebounceTimeAbove127ComesBackAsSent() {
        // 0x0C reply: trigger 1, GPIO 0001, trigger time 03E8 (1000), debounce C8 (200)
        assertArrayEquals(new int[]{1, 1, 1000, 200}, UhfProtocolParser.getInstance7()
                .parseGetTriggerWorkModeParaReceiveData(StringUtility.hexString2Bytes("0C01000103E8C8")));
    }

    @Test
    public void aFilteredWaitSkipsAStatusFrameAndTakesTheReplyThatFollows() throws Exception {
        UhfUrAxDataHandler handler = new UhfUrAxDataHandler();
        // This frame is already buffered when the wait starts, and it is the one the wait must
        // pass over.
        handler.receive(frame(0xE5, "020200"));
        // The wanted reply arrives 100 ms later on another thread while waitFiltered blocks.
        Thread reply = new Thread(() -> {
            SystemClock.sleep(100);
            handler.receive(frame(0xE5, "02414243"));
        });
        reply.start();
        CmdInfo cmd = handler.waitFiltered(0xE5, 2, 2000);
        // Joining before the asserts makes sure the sending thread has finished.
        reply.join();
        assertNotNull(cmd);
        assertEquals("02414243", StringUtility.bytes2HexString(cmd.data));
    }

    /**
     * Wraps a payload into a full frame with the same builder the requests use, so the handler
     * receives frames with valid checksums.
     */
    private static byte[] frame(int cmd, String dataHex) {
        return UhfProtocolParser.getInstance7().makeSendData(cmd, StringUtility.hexString2Bytes(dataHex));
    }
}
