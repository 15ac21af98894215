/*
 * Runs the MTK one- and two-dimensional UART barcode engines against ScanWindow, which stands for
 * the label in front of the scanner. A label placed with its text, a symbology number and a name
 * is what the next scan returns. emptyWindow clears it after each test, so a later scan sees no
 * label.
 */
package com.rscja.team.mtk.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rscja.TestDevice;
import com.rscja.stubs.barcode.ScanWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Barcode1DTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void emptyWindow() {
        ScanWindow.clear();
    }

    @Test
    public void engineOnTheUartScansTheLabel() throws Exception {
        TestDevice.model(TestDevice.MTK);
        Barcode1D engine = Barcode1D.getInstance();
        assertTrue(engine.open(app));
        ScanWindow.place("ABC-1234", 3, "CODE128");
        assertArrayEquals("ABC-1234".getBytes(), engine.scanBarcode());
        assertTrue(engine.stopScan());
        // 3250 ms is kept as tenths of a second with the remainder dropped: 3250 / 100 = 32.5,
        // read back as 32.
        engine.setTimeOut(3250);
        assertEquals(32, DeviceAPI.getInstance().Barcode_GetTimeOut());
        assertTrue(engine.close());
        assertFalse(engine.isPowerOn());
    }

    @Test
    public void twoDEngineOnTheUartScansTheLabel() throws Exception {
        TestDevice.model(TestDevice.MTK);
        Barcode2D engine = Barcode2D.getInstance();
        assertTrue(engine.open(app));
        ScanWindow.place("6901234567892", 11, "EAN13");
        assertEquals("6901234567892", engine.scan());
        assertTrue(engine.close());
    }

    @Test
    public void scanOfAClosedTwoDEngineGivesEmpty() throws Exception {
        // The engine is reset and never opened, and on MTK such a scan gives "" rather than null.
        TestDevice.fresh(TestDevice.MTK);
        assertEquals("", Barcode2D.getInstance().scan());
    }
}
