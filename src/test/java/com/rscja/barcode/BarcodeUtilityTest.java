/*
 * Records the broadcasts that BarcodeUtility sends to the scanner service package while an app
 * opens the 2D engine, scans with it and closes it, for each team. It compares them with the
 * expected sequence. scan() rebuilds the device, clears earlier broadcasts and points both
 * backends' static scanner at the new team's before use.
 */
package com.rscja.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rscja.TestDevice;
import com.rscja.barcode.BarcodeUtility.ModuleType;
import com.rscja.scanner.utility.ScannerUtility;
import com.rscja.team.mtk.barcode.ScannerBarcodeUtility;
import com.rscja.team.qcom.barcode.QcomBarcodeUtility;
import com.rscja.team.qcom.scanner.utility.BroadcastScanner;
import com.rscja.team.qcom.scanner.utility.ScannerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodeUtilityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static final String ACTION = "com.rscja.scanner.action.";

    /** What the scanner service is told when an app opens the 2D engine, scans and closes it. */
    private List<String> scan(String model) {
        TestDevice.fresh(model, BarcodeUtility.class, "single", ScannerUtility.class, "scannerInerface",
                ScannerUtil.class, "instance", BroadcastScanner.class, "instance");
        // Earlier broadcasts are cleared so the list holds only this session's.
        shadowOf(app).clearBroadcastIntents();
        // the backends take the team's scanner when they load; on a device the team never changes
        QcomBarcodeUtility.scanner = ScannerUtility.getScannerInerface();
        ScannerBarcodeUtility.scanner = ScannerUtility.getScannerInerface();
        BarcodeUtility barcode = BarcodeUtility.getInstance();
        barcode.open(app, ModuleType.BARCODE_2D);
        barcode.startScan(app, ModuleType.BARCODE_2D);
        barcode.close(app, ModuleType.BARCODE_2D);
        List<String> told = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast must be addressed to the com.rscja.scanner package.
            assertEquals("com.rscja.scanner", intent.getPackage());
            // Each broadcast becomes its action without the common prefix plus its "function"
            // extra, or -1 when that is absent: "com.rscja.scanner.action.START_BARCODE_RFID" with
            // function 2 gives "START_BARCODE_RFID 2".
            told.add(intent.getAction().replace(ACTION, "") + " " + intent.getIntExtra("function", -1));
        }
        return told;
    }

    @Test
    public void openScanCloseReachTheScannerService() {
        List<String> session = Arrays.asList("ENABLE_FUNCTION_BARCODE_RFID 2", "START_BARCODE_RFID 2",
                "DISABLE_FUNCTION_BARCODE_RFID 2");
        assertEquals(session, scan(TestDevice.QCOM));
        // the MTK backend first asks the service for its parameters
        List<String> mtk = new ArrayList<>(session);
        // The parameter request carries no function extra, hence -1.
        mtk.add(0, "SCAN_KEYBOARD_HELPER_PARAM_REQUEST -1");
        assertEquals(mtk, scan(TestDevice.MTK));
    }
}
