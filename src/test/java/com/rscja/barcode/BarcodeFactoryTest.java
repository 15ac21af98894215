/*
 * Drives the barcode decoder that BarcodeFactory picks for the device's team and scan head against
 * stubs: ScanWindow holds the label in view and ScannerService is installed into the app. Each
 * test rebuilds the device through TestDevice.fresh, dropping the barcode and scanner singletons
 * so the factory chooses again. It then runs the main looper, where decode callbacks arrive, until
 * a result comes. The @After step empties the window and turns both keyboard-emulator switches
 * back on, since head() turns them off and they are static, so they would carry into the next
 * test.
 */
package com.rscja.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.scanner.utility.ScannerUtility;
import com.rscja.stubs.barcode.ScanWindow;
import com.rscja.stubs.scanner.ScannerService;
import com.rscja.team.mtk.barcode.barcode2d.KeyboardEmulator2DDecoder;
import com.rscja.team.mtk.barcode.barcode2d.Zebra2DSoftDecoder_mtk;
import com.rscja.team.qcom.scanner.utility.BroadcastScanner;
import com.rscja.team.qcom.scanner.utility.ScannerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodeFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<BarcodeEntity> decoded = new ArrayList<>();

    /** The device of the given model, with the scanner service installed and holding its permission. */
    private ScannerService device(String cwModel) {
        // The four barcode and scanner singletons are dropped along with the DeviceAPI ones, so
        // they bind to the newly set team instead of a previous test's.
        TestDevice.fresh(cwModel, BarcodeUtility.class, "single", ScannerUtility.class, "scannerInerface",
                ScannerUtil.class, "instance", BroadcastScanner.class, "instance");
        // The app is granted the scanner permission before the service is installed; the MTK
        // decoder drops results from a sender lacking it, as the forged-broadcast test shows.
        shadowOf(app).grantPermissions("com.rscja.scanner.barcode");
        return ScannerService.install(app);
    }

    @After
    public void emptyWindow() {
        ScanWindow.clear();
        com.rscja.team.qcom.barcode.barcode2d.KeyboardEmulator2DDecoder.setApiSupported(true);
        KeyboardEmulator2DDecoder.setKeyboardEmulatorEnabled(true);
    }

    private void scanLabel(String cwModel) {
        device(cwModel);
        decodesTheLabel();
        assertEquals("EAN13", decoded.get(0).getBarcodeName());
    }

    /**
     * On each team, a device whose scan head is of the given maker decodes with that head's own
     * decoder (keyboard emulator off). The host has none of the files the device names its head
     * in (model_number, wtk_cameraInfo), so the hardware info is told the maker.
     */
    private void headDecodesTheLabel(String maker) throws ReflectiveOperationException {
        // Both teams are tried in turn; head() rebuilds the device each time, and decoded is
        // cleared so the size check in decodesTheLabel counts only this team's read.
        for (String cwModel : new String[] {TestDevice.QCOM, TestDevice.MTK}) {
            head(cwModel, maker);
            decoded.clear();
            decodesTheLabel();
        }
    }

    /** The decoder of a device of the team whose scan head is of the given maker. */
    private BarcodeDecoder head(String cwModel, String maker) throws ReflectiveOperationException {
        // Both keyboard-emulator switches are turned off so the factory picks the head's own
        // decoder; emptyWindow turns them back on after the test.
        com.rscja.team.qcom.barcode.barcode2d.KeyboardEmulator2DDecoder.setApiSupported(false);
        KeyboardEmulator2DDecoder.setKeyboardEmulatorEnabled(false);
        // The hardware info answers through this delegate field; swapping it makes getManufactor()
        // return the given maker with an empty engine name.
        Field delegate = Barcode2DSHardwareInfo.class.getDeclaredField("barcode2DSHardwareInfo");
        delegate.setAccessible(true);
        TestDevice.fresh(cwModel, Barcode2DSHardwareInfo.class, "single");
        // The swap comes after fresh() has rebuilt the singleton; done earlier, it would be lost
        // with the dropped instance.
        delegate.set(Barcode2DSHardwareInfo.getInstance(), new IBarcode2DSHardwareInfo() {
            public String getEngineName() { return ""; }
            public String getManufactor() { return maker; }
            public String getEngineExtrasInfo() { return ""; }
        });
        return BarcodeFactory.getInstance().getBarcodeDecoder();
    }

    private void decodesTheLabel() {
        // The label goes in view with symbology 11 and the name EAN13; the entity checks below and
        // scanLabel expect those same values back.
        ScanWindow.place("6901234567892", 11, "EAN13");
        BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        // open must succeed before startScan; startScanBeforeOpenReachesNoEngine shows that a scan
        // without it reaches no engine.
        assertTrue(decoder.open(app));
        decoder.setDecodeCallback(decoded::add);
        assertTrue(decoder.startScan());
        // Runs the main looper for up to 10 s until the callback has added a result.
        MainLooper.runUntil(() -> !decoded.isEmpty());
        decoder.stopScan();
        decoder.close();

        // One startScan must give exactly one entity: result code 1, with the text and its bytes
        // as placed.
        assertEquals(1, decoded.size());
        BarcodeEntity e = decoded.get(0);
        assertEquals(1, e.getResultCode());
        assertEquals("6901234567892", e.getBarcodeData());
        assertArrayEquals("6901234567892".getBytes(), e.getBarcodeBytesData());
        assertEquals(11, e.getBarcodeSymbology());
    }

    @Test
    public void qcomDecoderScansTheLabel() {
        scanLabel(TestDevice.QCOM);
    }

    @Test
    public void mtkDecoderScansTheLabel() {
        scanLabel(TestDevice.MTK);
    }

    @Test
    public void mtkDecoderDropsAResultFromASenderWithoutTheScannerPermission() {
        // Unlike device(), this neither grants the scanner permission nor installs the service, so
        // the broadcast below comes from a sender without the permission.
        TestDevice.fresh(TestDevice.MTK, BarcodeUtility.class, "single", ScannerUtility.class, "scannerInerface",
                ScannerUtil.class, "instance", BroadcastScanner.class, "instance");
        BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        assertTrue(decoder.open(app));
        decoder.setDecodeCallback(decoded::add);
        app.sendBroadcast(new Intent(KeyboardEmulator2DDecoder.SCAN_RESULT_ACTION)
                .putExtra(KeyboardEmulator2DDecoder.SCAN_DATA_EXTRA, "forged"));
        // Idling delivers the broadcast to the receivers that open() registered; the callback must
        // still never run.
        shadowOf(Looper.getMainLooper()).idle();
        decoder.close();
        assertTrue(decoded.isEmpty());
    }

    @Test
    public void honeywellHeadDecodesTheLabel() throws ReflectiveOperationException {
        headDecodesTheLabel(Barcode2DSHardwareInfo.MANUFACTOR_HONYWELL);
    }

    @Test
    public void idataHeadDecodesTheLabel() throws ReflectiveOperationException {
        headDecodesTheLabel(Barcode2DSHardwareInfo.MANUFACTOR_IDATA);
    }

    @Test
    public void mobyDataHeadDecodesTheLabel() throws ReflectiveOperationException {
        headDecodesTheLabel(Barcode2DSHardwareInfo.MANUFACTOR_MOBYDATA);
    }

    @Test
    public void mtkMobyDataCloseDuringScanReportsNothingLater() throws ReflectiveOperationException {
        // close() follows startScan at once; idling the looper for 11 s of simulated time runs the
        // main-thread work due in that span, and none of it may reach the callback.
        BarcodeDecoder decoder = head(TestDevice.MTK, Barcode2DSHardwareInfo.MANUFACTOR_MOBYDATA);
        assertTrue(decoder.open(app));
        decoder.setDecodeCallback(decoded::add);
        assertTrue(decoder.startScan());
        decoder.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(decoded.isEmpty());
    }

    @Test
    public void mtkMobyDataScansAgainWithoutStop() throws ReflectiveOperationException {
        BarcodeDecoder decoder = head(TestDevice.MTK, Barcode2DSHardwareInfo.MANUFACTOR_MOBYDATA);
        ScanWindow.place("6901234567892", 11, "EAN13");
        assertTrue(decoder.open(app));
        decoder.setDecodeCallback(decoded::add);
        assertTrue(decoder.startScan());
        MainLooper.runUntil(() -> decoded.size() == 1);
        // A second startScan without stopScan must still give a second read.
        assertTrue(decoder.startScan());
        MainLooper.runUntil(() -> decoded.size() == 2);
        decoder.close();
    }

    @Test
    public void mtkZebraTimeOutReachesTheScannerService() throws ReflectiveOperationException {
        // The cast holds only if the factory picks Zebra2DSoftDecoder_mtk for an MTK device with a
        // Zebra head.
        Zebra2DSoftDecoder_mtk decoder = (Zebra2DSoftDecoder_mtk) head(TestDevice.MTK,
                Barcode2DSHardwareInfo.MANUFACTOR_ZEBRA);
        assertTrue(decoder.open(app));
        decoder.setTimeOut(3);
        // The time-out of 3 reads back as 30 from numeric parameter 136, so the value went through
        // the scanner service.
        assertEquals(30, decoder.getNumParameter(136));
        decoder.close();
        // After close, stopHandsFree returns false.
        assertFalse(decoder.stopHandsFree());
    }

    @Test
    public void startScanBeforeOpenReachesNoEngine() {
        ScannerService service = device(TestDevice.QCOM);
        ScanWindow.place("6901234567892", 11, "EAN13");
        BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        decoder.setDecodeCallback(decoded::add);
        // startScan without open: service.scans() stays 0 and the callback never runs.
        decoder.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.scans());
        assertTrue(decoded.isEmpty());
    }

    @Test
    public void emptyWindowIsReportedAsNoRead() {
        device(TestDevice.QCOM);
        BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        decoder.open(app);
        decoder.setDecodeCallback(decoded::add);
        decoder.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        decoder.close();
        // With nothing placed in the window the scan still reports one entity: result code 0 and
        // null data.
        assertEquals(1, decoded.size());
        assertEquals(0, decoded.get(0).getResultCode());
        assertEquals(null, decoded.get(0).getBarcodeData());
    }
}
