/*
 * Runs the QCOM one- and two-dimensional UART barcode engines against ScanWindow, and checks
 * Barcode1DQcom's UHF reply parser on hand-built byte arrays. An engine opened with no label scans
 * "", while a closed or never-opened engine gives null. Timeouts are clamped and stored in
 * DeviceAPI in tenths of a second.
 */
package com.rscja.team.qcom.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.stubs.barcode.ScanWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class Barcode1DQcomTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void emptyWindow() {
        ScanWindow.clear();
    }

    @Test
    public void engineOnTheUartScansTheLabel() {
        TestDevice.model(TestDevice.QCOM);
        Barcode1DQcom engine = Barcode1DQcom.getInstance();
        assertTrue(engine.open(app));
        assertTrue(engine.isPowerOn());
        // Opened with an empty window, scan returns "" rather than null.
        assertEquals("", engine.scan());
        ScanWindow.place("ABC-1234", 3, "CODE128");
        assertEquals("ABC-1234", engine.scan());
        assertTrue(engine.stopScan());
        assertTrue(engine.close());
        assertFalse(engine.isPowerOn());
        // After close, scanBarcode returns null, like scan on an engine never opened.
        assertNull(engine.scanBarcode());
    }

    @Test
    public void timeoutIsClampedAndSentInTenthsOfASecond() {
        TestDevice.model(TestDevice.QCOM);
        Barcode1DQcom engine = Barcode1DQcom.getInstance();
        // 3250 ms becomes 3250 / 100 = 32 tenths, the remainder dropped.
        engine.setTimeOut(3250);
        assertEquals(32, DeviceAPI.getInstance().Barcode_GetTimeOut());
        // 200 ms reads back as 5 tenths, so the lowest timeout kept is 500 ms.
        engine.setTimeOut(200);
        assertEquals(5, DeviceAPI.getInstance().Barcode_GetTimeOut());
        // 60000 ms reads back as 100 tenths, so the highest kept is 10 s.
        engine.setTimeOut(60000);
        assertEquals(100, DeviceAPI.getInstance().Barcode_GetTimeOut());
    }

    @Test
    public void twoDEngineOnTheUartScansTheLabel() {
        TestDevice.model(TestDevice.QCOM);
        Barcode2DQcom engine = Barcode2DQcom.getInstance();
        assertTrue(engine.open(app));
        ScanWindow.place("6901234567892", 11, "EAN13");
        assertEquals("6901234567892", engine.scan());
        assertTrue(engine.close());
    }

    @Test
    public void scanOfAClosedEngineGivesNull() {
        TestDevice.fresh(TestDevice.QCOM);
        assertNull(Barcode1DQcom.getInstance().scan());
    }

    @Test
    public void epcReplyWithAHighTagCountKeepsTheTagsPresent() {
        // The count byte 0x80 is -128 as a Java byte. The one tag actually in the reply, with
        // bytes AA BB, must still be returned.
        byte[] reply = {0, 0, (byte) 0x80, 2, (byte) 0xAA, (byte) 0xBB};
        ArrayList<UHFTAGInfo> tags = Barcode1DQcom.UhfProtocolParser.parseEpcData(reply);
        assertEquals(1, tags.size());
        assertEquals("AABB", tags.get(0).getEPC());
    }

    @Test
    public void epcTidUserReplySkipsAnEmptyRecord() {
        // The reply counts two records, but one of them is empty. Only the record with bytes AA BB
        // becomes a tag.
        byte[] reply = {0, 0, 2, 0, 4, 0x08, 0x00, (byte) 0xAA, (byte) 0xBB};
        ArrayList<UHFTAGInfo> tags = Barcode1DQcom.UhfProtocolParser.parseEpcTidUser(reply);
        assertEquals(1, tags.size());
        assertEquals("AABB", tags.get(0).getEPC());
    }
}
