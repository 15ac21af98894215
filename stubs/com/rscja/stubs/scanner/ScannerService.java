/*
 * Stand-in of the scanner service (the keyboard helper app, package com.rscja.scanner) at the far
 * end of the broadcasts that IScanner and the keyboard emulator decoders send. It keeps what those
 * broadcasts set (keyboard helper open, functions enabled, the result broadcast's action and
 * extra, failure broadcasts, the scan engine's Zebra parameters, answered on a get with the
 * parameter response broadcast) and, on a start-scan of an enabled barcode function, decodes the
 * label in front of the scan window (ScanWindow) and broadcasts the result the way the service
 * does. Its result broadcasts need the service's permission, com.rscja.scanner.barcode.
 */
package com.rscja.stubs.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.rscja.stubs.barcode.ScanWindow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScannerService extends BroadcastReceiver {

    private static final String ACTION = "com.rscja.scanner.action.";
    private static final int FUNCTION_2D = 2;

    private boolean open;
    private final Set<Integer> functions = new HashSet<>();
    private String resultAction = "android.intent.action.scanner.RFID";
    private String resultExtra = "data";
    private boolean failureBroadcast;
    private int scans;
    private final Map<Integer, Integer> zebraParams = new HashMap<>();

    /** Installs the service on the device: it receives the broadcasts sent to it from then on. */
    public static ScannerService install(Context context) {
        ScannerService service = new ScannerService();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"OPEN_BARCODE_RFID", "CLOSE_BARCODE_RFID", "ENABLE_FUNCTION_BARCODE_RFID",
                "DISABLE_FUNCTION_BARCODE_RFID", "START_BARCODE_RFID", "STOP_BARCODE_RFID",
                "SCAN_RESULT_BROADCAST", "SCAN_FAILURE_BROADCAST", "SCAN_ZEBRA_PARAM_SET",
                "SCAN_ZEBRA_PARAM_GET"}) {
            filter.addAction(ACTION + a);
        }
        context.registerReceiver(service, filter, Context.RECEIVER_EXPORTED);
        return service;
    }

    /** The start-scan requests that reached an open service with the function enabled. */
    public int scans() {
        return scans;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction().substring(ACTION.length());
        int function = intent.getIntExtra("function", -1);
        switch (action) {
            case "OPEN_BARCODE_RFID":
                open = true;
                break;
            case "CLOSE_BARCODE_RFID":
                open = false;
                break;
            case "ENABLE_FUNCTION_BARCODE_RFID":
                functions.add(function);
                break;
            case "DISABLE_FUNCTION_BARCODE_RFID":
                functions.remove(function);
                break;
            case "SCAN_RESULT_BROADCAST":
                resultAction = intent.getStringExtra("resultAction");
                resultExtra = intent.getStringExtra("data");
                break;
            case "SCAN_FAILURE_BROADCAST":
                failureBroadcast = intent.getBooleanExtra("enable", false);
                break;
            case "SCAN_ZEBRA_PARAM_SET":
                zebraParams.put(intent.getIntExtra("paramId", -1), intent.getIntExtra("paramValue", -1));
                break;
            case "SCAN_ZEBRA_PARAM_GET":
                int value = zebraParams.getOrDefault(intent.getIntExtra("paramId", -1), -1);
                context.sendBroadcast(new Intent("com.rscja.scanner.barcode.ZEBRA_PARAMETER_RESPONSE")
                        .putExtra("paramValue", value));
                break;
            case "START_BARCODE_RFID":
                if (open && functions.contains(function) && function <= FUNCTION_2D) {
                    scans++;
                    scan(context);
                }
                break;
            default:
                break;
        }
    }

    private void scan(Context context) {
        long start = SystemClock.uptimeMillis();
        byte[] label = ScanWindow.data();
        if (label == null && !failureBroadcast) {
            return;
        }
        Intent result = new Intent(resultAction);
        result.putExtra("resultStatus", label == null ? "failure" : "success");
        result.putExtra("barcodeResultCode", label == null ? 0 : 1);
        result.putExtra("barcodeDecodeTime", (int) (SystemClock.uptimeMillis() - start));
        if (label != null) {
            String data = new String(label);
            result.putExtra(resultExtra, data);
            result.putExtra("barcodeStringData", data);
            result.putExtra("barcodeByteData", label);
            result.putExtra("barcodeCode", ScanWindow.symbology());
            result.putExtra("barcodeNAME", ScanWindow.name());
        }
        context.sendBroadcast(result);
    }
}
