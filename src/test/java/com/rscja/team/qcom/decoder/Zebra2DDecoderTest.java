package com.rscja.team.qcom.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.rscja.TestDevice;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeFactory;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.stubs.barcode.ScanWindow;
import com.rscja.team.qcom.barcode.barcode2d.KeyboardEmulator2DDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** With the keyboard emulator off, a QCOM device decodes with the soft decoder of its scan head. */
@RunWith(RobolectricTestRunner.class)
public class Zebra2DDecoderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<BarcodeEntity> decoded = new ArrayList<>();

    @Before
    public void zebraImager() {
        TestDevice.model(TestDevice.QCOM);
        KeyboardEmulator2DDecoder.setApiSupported(false);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void restore() {
        KeyboardEmulator2DDecoder.setApiSupported(true);
        ScanWindow.clear();
    }

    @Test
    public void zebraHeadDecodesTheLabel() {
        ScanWindow.place("http://example.com/q", 0x1c, "QR");
        BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        assertTrue(decoder instanceof Zebra2DDecoder);
        assertTrue(decoder.open(app));
        decoder.setDecodeCallback(decoded::add);
        assertTrue(decoder.startScan());
        shadowOf(Looper.getMainLooper()).idle();
        decoder.stopScan();
        decoder.close();
        assertFalse(decoder.isOpen());

        assertEquals(1, decoded.size());
        assertEquals(1, decoded.get(0).getResultCode());
        assertEquals("http://example.com/q", decoded.get(0).getBarcodeData());
        assertEquals(0x1c, decoded.get(0).getBarcodeSymbology());
    }

    @Test
    public void mobyDataHeadScansAgainAfterAReadAndAfterATimeout() {
        ScanWindow.place("6901234567892", 11, "EAN13");
        EvlBarcodeDecoder decoder = EvlBarcodeDecoder.getInstance();
        assertTrue(decoder.open(app));
        decoder.setDecodeCallback(decoded::add);
        assertTrue(decoder.startScan());
        shadowOf(Looper.getMainLooper()).idle();
        ScanWindow.clear();
        assertTrue(decoder.startScan());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(decoder.startScan());
        decoder.close();
        assertEquals(1, decoded.get(0).getResultCode());
        assertEquals(0, decoded.get(1).getResultCode());
    }

    @Test
    public void secondStartWhileDecodingIsRefusedAndTimeoutFreesTheEngine() {
        BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        decoder.open(app);
        decoder.setDecodeCallback(decoded::add);
        assertTrue(decoder.startScan());
        assertFalse(decoder.startScan());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, decoded.get(0).getResultCode());
        assertTrue(decoder.startScan());
        decoder.close();
    }

    @Test
    public void multiDecodeResultCarriesOnlyItsBytes() {
        // a multi-decode result (153): symbology, one part, two skipped bytes, the part's length and data
        ScanWindow.place("\u000b\u0001\u0000\u0000" + (char) 13 + "6901234567892", 153, "MULTI");
        Zebra2DSoftDecoder decoder = Zebra2DSoftDecoder.getInstance();
        assertTrue(decoder.open(app));
        decoder.setDecodeCallback(decoded::add);
        assertTrue(decoder.startScan());
        shadowOf(Looper.getMainLooper()).idle();
        decoder.close();
        assertEquals("6901234567892", decoded.get(0).getBarcodeData());
    }
}
