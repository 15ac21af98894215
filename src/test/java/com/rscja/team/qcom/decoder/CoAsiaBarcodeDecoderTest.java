/*
 * Runs the CoAsia decoder through a full scan with a label in ScanWindow while DecodeEngine stays
 * unlicensed. The callback must still get exactly one result, marked failed and carrying no data.
 * The result is delivered through the main looper, so the test idles it before closing the
 * decoder.
 */
package com.rscja.team.qcom.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.imagealgorithmlab.barcode.DecodeEngine;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.stubs.barcode.ScanWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The CoAsia (IA) head needs a licensed decode engine: the engine refuses every key. */
@RunWith(RobolectricTestRunner.class)
public class CoAsiaBarcodeDecoderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void emptyWindow() {
        ScanWindow.clear();
    }

    @Test
    public void scanRunsUpToTheRefusedLicence() {
        TestDevice.model(TestDevice.QCOM);
        ScanWindow.place("6901234567892", 13, "EAN13");
        CoAsiaBarcodeDecoder decoder = CoAsiaBarcodeDecoder.getInstance();
        List<BarcodeEntity> decoded = new ArrayList<>();
        assertTrue(decoder.open(app));
        // Any key is refused, so the engine reports itself unlicensed afterwards.
        decoder.activateLicense(app, "0123-4567-89AB-CDEF");
        assertFalse(DecodeEngine.isLicensed());
        decoder.setDecodeCallback(decoded::add);
        assertTrue(decoder.startScan());
        // Runs what the scan posted to the main looper, which is when the callback fills decoded.
        shadowOf(Looper.getMainLooper()).idle();
        decoder.close();

        // the label is seen but not decoded: a failed decode, no data
        assertEquals(1, decoded.size());
        // -2 is the result code of this failed decode; a Zebra read elsewhere reports 1 for
        // success.
        assertEquals(-2, decoded.get(0).getResultCode());
        assertNull(decoded.get(0).getBarcodeData());
    }
}
