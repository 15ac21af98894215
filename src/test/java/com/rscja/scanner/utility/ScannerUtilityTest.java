/*
 * Tests ScannerUtility, the app-side interface that drives the scanner service through broadcasts,
 * on QCOM and MTK. scanner() sets the model and clears the cached interface and the QCOM backends,
 * so getScannerInerface builds a new backend bound to this test's application. Broadcasts are then
 * read back, in order, from Robolectric's record of the application's sent intents. Reads that
 * need an answer go through the ScannerService stub, the system settings, or a parameter file on
 * external storage. resetPackage restores the static target package after each test, because
 * setScannerPackageName changes it for every later call.
 */
package com.rscja.scanner.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.stubs.scanner.ScannerService;
import com.rscja.team.qcom.scanner.utility.BroadcastScanner;
import com.rscja.team.qcom.scanner.utility.ScannerBroadcaster;
import com.rscja.team.qcom.scanner.utility.ScannerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerUtilityTest {
    /**
     * Each action is this prefix followed by the command name.
     */
    private static final String ACTION = "com.rscja.scanner.action.";
    private final Application app = RuntimeEnvironment.getApplication();

    private ScannerUtility scanner(String cwModel) {
        TestDevice.model(cwModel);
        // Clearing the cached interface lets the new model pick its own backend.
        TestDevice.clearStatic(ScannerUtility.class, "scannerInerface");
        // the QCOM backends keep the receiver they registered with an earlier test's context
        TestDevice.clearStatic(ScannerUtil.class, "instance");
        TestDevice.clearStatic(BroadcastScanner.class, "instance");
        return ScannerUtility.getScannerInerface();
    }

    @After
    public void resetPackage() {
        // scanner_pkg is static, so a package set in one test would otherwise carry over to the
        // next.
        ScannerUtility.scanner_pkg = "com.rscja.scanner";
    }

    private List<Intent> sent() {
        // The list keeps broadcasts in sending order, which the index checks below depend on.
        return shadowOf(app).getBroadcastIntents();
    }

    /** The scanner service session an app drives: each call is one broadcast to the service. */
    private void session(ScannerUtility s) {
        s.open(app);
        s.setParam_zebra(app, 138, 2);
        s.setOutputMode(app, 1);
        s.startScan(app, IScanner.FUNCTION_2D);
        s.stopScan(app, IScanner.FUNCTION_2D);
        s.close(app);
        List<Intent> sent = sent();
        // Exactly one broadcast per call, with none extra.
        assertEquals(6, sent.size());
        String[] actions = {"OPEN_BARCODE_RFID", "SCAN_ZEBRA_PARAM_SET", "OUTPUT_BARCODE_RFID",
                "START_BARCODE_RFID", "STOP_BARCODE_RFID", "CLOSE_BARCODE_RFID"};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(ACTION + actions[i], sent.get(i).getAction());
            // Each intent names the default service package explicitly.
            assertEquals("com.rscja.scanner", sent.get(i).getPackage());
        }
        // Extras carry the call arguments: the parameter id and value, the output mode, and the
        // scan function.
        assertEquals(138, sent.get(1).getIntExtra("paramId", -1));
        assertEquals(2, sent.get(1).getIntExtra("paramValue", -1));
        assertEquals(1, sent.get(2).getIntExtra("mode", -1));
        assertEquals(IScanner.FUNCTION_2D, sent.get(3).getIntExtra("function", -1));
    }

    @Test
    public void qcomSessionReachesTheScannerService() {
        session(scanner(TestDevice.QCOM));
    }

    @Test
    public void mtkSessionReachesTheScannerService() {
        session(scanner(TestDevice.MTK));
    }

    @Test
    public void scannerPackageNameIgnoresEmptyValues() {
        ScannerUtility s = scanner(TestDevice.QCOM);
        // An empty or a null name is ignored, so the scan key broadcast still goes to
        // com.rscja.scanner; only the later non-empty name takes effect.
        s.setScannerPackageName("");
        s.setScannerPackageName(null);
        s.setScanKey(app, 1, new int[]{293, 294});
        s.setScannerPackageName("com.example.scanner");
        s.setPrefix(app, "<");
        List<Intent> sent = sent();
        assertEquals("com.rscja.scanner", sent.get(0).getPackage());
        assertEquals(1, sent.get(0).getIntExtra("type", -1));
        assertEquals(294, sent.get(0).getIntArrayExtra("scanKey")[1]);
        assertEquals("com.example.scanner", sent.get(1).getPackage());
        assertEquals("<", sent.get(1).getStringExtra("prefix"));
    }

    @Test
    public void legacyScannerSendsFourScanKeysAsGiven() {
        // Called on ScannerBroadcaster directly, with no model setup, all four keys must come
        // through unchanged.
        ScannerBroadcaster.getInstance().setScanKey(app, 1, new int[]{293, 294, 295, 296});
        assertArrayEquals(new int[]{293, 294, 295, 296}, sent().get(0).getIntArrayExtra("scanKey"));
    }

    @Test
    public void nullContextSendsNothingButUhfStateNeedsOne() {
        ScannerUtility s = scanner(TestDevice.QCOM);
        // Calls given a null context send nothing, and the parameter read returns -1; isUhfWorking
        // throws IllegalArgumentException instead.
        s.open(null);
        s.setOutputMode(null, 0);
        assertEquals(-1, s.getParam_zebra(null, 1));
        assertTrue(sent().isEmpty());
        try {
            s.isUhfWorking(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * A Zebra parameter set reads back from the service, asked from a worker thread as an app does.
     * The answer counts only from a sender holding the service's permission.
     */
    private int zebraParameterReadBack(String cwModel, boolean senderHoldsPermission) {
        ScannerUtility s = scanner(cwModel);
        // Without this grant the stub's answer is dropped and the read returns -1, as the last
        // Zebra test expects.
        if (senderHoldsPermission) shadowOf(app).grantPermissions("com.rscja.scanner.barcode");
        // The installed ScannerService stub answers the read with the value it was last set to.
        ScannerService.install(app);
        s.setParam_zebra(app, 138, 7);
        // A one-element array carries the result out of the lambda, since a lambda can only
        // capture effectively final locals.
        int[] got = {0};
        Thread query = new Thread(() -> got[0] = s.getParam_zebra(app, 138));
        query.start();
        // The test thread keeps running the main looper until the query thread ends, so broadcasts
        // queued on that looper are handled while the worker waits.
        MainLooper.runUntil(() -> !query.isAlive());
        return got[0];
    }

    @Test
    public void qcomZebraParameterReadsBack() {
        assertEquals(7, zebraParameterReadBack(TestDevice.QCOM, true));
    }

    @Test
    public void mtkZebraParameterReadsBack() {
        assertEquals(7, zebraParameterReadBack(TestDevice.MTK, true));
    }

    @Test
    public void zebraParameterFromASenderWithoutThePermissionIsDropped() {
        assertEquals(-1, zebraParameterReadBack(TestDevice.QCOM, false));
    }

    @Test
    public void uhfStateFollowsTheServiceSetting() {
        ScannerUtility s = scanner(TestDevice.MTK);
        assertFalse(s.isUhfWorking(app));
        // Once the setting is written as 1, the MTK backend reads it as working.
        Settings.System.putInt(app.getContentResolver(), "com_scanner_uhf_inventory_working", 1);
        assertTrue(s.isUhfWorking(app));

        ScannerUtility q = scanner(TestDevice.QCOM);
        boolean[] told = {false};
        q.setOnUhfWorkStateListener(app, working -> told[0] = working);
        // The QCOM backend hears of the change through an observer on the setting's URI.
        // notifyChange fires it, idling the main looper delivers the callback, and the callback
        // reports true from the 1 written above.
        app.getContentResolver().notifyChange(
                Settings.System.getUriFor("com_scanner_uhf_inventory_working"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[0]);
    }

    @Test
    public void uhfListenerSetAgainIsToldOnce() {
        ScannerUtility q = scanner(TestDevice.QCOM);
        int[] told = {0};
        q.setOnUhfWorkStateListener(app, working -> told[0]++);
        // Setting a listener a second time does not add a second registration, so one change is
        // counted once.
        q.setOnUhfWorkStateListener(app, working -> told[0]++);
        app.getContentResolver().notifyChange(
                Settings.System.getUriFor("com_scanner_uhf_inventory_working"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told[0]);
    }

    @Test
    public void parametersAreReadFromTheServiceFile() throws Exception {
        ScannerUtility s = scanner(TestDevice.QCOM);
        // With no parameter file yet, the result is null.
        assertNull(s.getScannerParameter(app));
        File file = new File(Environment.getExternalStorageDirectory(),
                "Scanner/data/KeyboardHelperParam.xml");
        // mkdirs creates Scanner/data if no earlier test did.
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><OutputMode>2</OutputMode>"
                    + "<Prefix>[</Prefix><Vibrate>true</Vibrate><StartIndex>3</StartIndex></root>");
        }
        ScannerParameterEntity p = s.getScannerParameter(app);
        assertEquals(2, p.getOutputMode());
        assertEquals("[", p.getPrefix());
        assertTrue(p.isVibrate());
        // The StartIndex element comes back through getInterceptTrimLeft.
        assertEquals(3, p.getInterceptTrimLeft());
    }

    @Test
    public void aBadNumberInTheServiceFileSkipsOnlyThatKey() throws Exception {
        ScannerUtility s = scanner(TestDevice.QCOM);
        File file = new File(Environment.getExternalStorageDirectory(),
                "Scanner/data/KeyboardHelperParam.xml");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            // OutputMode holds a non-number, yet the Prefix after it is still read.
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><OutputMode>x</OutputMode>"
                    + "<Prefix>[</Prefix></root>");
        }
        assertEquals("[", s.getScannerParameter(app).getPrefix());
    }
}
