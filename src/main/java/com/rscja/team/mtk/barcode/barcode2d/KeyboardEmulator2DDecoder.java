/*
 * Drives the 2D barcode engine through the scanner service: commands go to BarcodeUtility with a
 * Context, and results come back as broadcasts. open stores the context, configures the service
 * and only then registers ResultDataReceiver. startScan, stopScan, setTimeOut and setParameter
 * pass the stored context, so they need open first, and close unregisters the receiver before
 * clearing that context. The receiver reads either of two broadcast layouts into a BarcodeEntity
 * and hands it to the callback from setDecodeCallback.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.utility.LogUtility_mtk;

public class KeyboardEmulator2DDecoder extends BarcodeDecoder {

    public static String logTag = "KeyboardEmulator2DDecoder";

    /**
     * This instance is created eagerly when the class loads and is what getInstance returns, so
     * callers share its context, receiver and callback.
     */
    public static KeyboardEmulator2DDecoder instance = new KeyboardEmulator2DDecoder();

    public BarcodeUtility utility = BarcodeUtility.getInstance();
    /**
     * Null until open succeeds and set back to null by close; the calls to the scanner service
     * pass it along.
     */
    public Context context = null;
    public BroadcastReceiver receiver = null;
    /**
     * Read by the receiver on each broadcast; while it is null, incoming results are dropped.
     */
    public DecodeCallback decodeCallback = null;

    //
    // Scan result broadcast messages
    //
    public final static String SCAN_RESULT_ACTION = "com.scanner.broadcast";
    public final static String SCAN_DATA_EXTRA = "data";

    public static KeyboardEmulator2DDecoder getInstance() {
        return instance;
    }

    public static boolean keyboardEmulatorEnabled = true;    // Use keyboard emulation decoder feature

    static {
        // Disable keyboard emulation decoder feature on Android < 23
        if(Build.VERSION.SDK_INT < 23) {
            // This runs once at class load, and setKeyboardEmulatorEnabled can later change the
            // flag either way.
            keyboardEmulatorEnabled = false;
        }
    }

    public static boolean getKeyboardEmulatorEnabled() {
        return keyboardEmulatorEnabled;
    }
    public static void setKeyboardEmulatorEnabled(boolean enabled) {
        keyboardEmulatorEnabled = enabled;
    }

    @Override
    public synchronized boolean open(Context context) {
        LogUtility_mtk.myLogInfo(logTag, "open()");

        // A null context fails before any state changes, so the decoder stays closed.
        if (context == null) {
            return false;
        }
        this.context = context;
        utility.setScanResultBroadcast(context, SCAN_RESULT_ACTION, SCAN_DATA_EXTRA);
        utility.openKeyboardHelper(context);
        SystemClock.sleep(100);
        utility.open(context, BarcodeUtility.ModuleType.BARCODE_2D);
        // These settings turn on failure broadcasts and the success sound only, with no vibration,
        // no Enter or TAB, an empty prefix and suffix, no trimming or filtering and single rather
        // than continuous scanning. They are reapplied on every open.
        utility.setScanFailureBroadcast(context, true);
        utility.setReleaseScan(context, false);

        utility.enablePlaySuccessSound(context, true);
        utility.enablePlayFailureSound(context, false);
        utility.enableVibrate(context, false);
        utility.setOutputMode(context, 2);
        utility.enableEnter(context, false);
        utility.enableTAB(context, false);
        utility.setBarcodeEncodingFormat(context, 0);
        utility.setPrefix(context, "");
        utility.setSuffix(context, "");
        utility.interceptTrimLeft(context, 0);
        utility.interceptTrimRight(context, 0);
        utility.filterCharacter(context, "");
        utility.enableContinuousScan(context, false);
        SystemClock.sleep(900);
        // The decoder is marked open and the receiver registered only after the 900 ms wait, so no
        // result can be handled before configuration ends.
        setOpen(true);
        registerResultReceiver();
        return true;
    }

    @Override
    public synchronized void close() {
        LogUtility_mtk.myLogInfo(logTag, "close()");

        // Unregistering must come before context is cleared below, because
        // unregisterResultReceiver does nothing without a context and the receiver would then stay
        // registered.
        unregisterResultReceiver();
        utility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);
        setOpen(false);

        if (context != null) {
            context = null;
        }
    }

    @Override
    public synchronized boolean startScan() {
        LogUtility_mtk.myLogDebug(logTag, "startScan()");
        // Uses the stored context, so it must follow a successful open. The barcode arrives later
        // by broadcast, not in the return value, which is always true.
        utility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
        return true;
    }

    @Override
    public synchronized void stopScan() {
        LogUtility_mtk.myLogDebug(logTag, "stopScan()");
        utility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
    }

    @Override
    public void setDecodeCallback(DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    @Override
    public void setTimeOut(int timeOut) {
        LogUtility_mtk.myLogDebug(logTag, "setTimeOut timeOut=" + timeOut);
        // Accepts 1 to 10 inclusive: 5 is passed on to the service, while 0 or 11 throws
        // IllegalArgumentException and nothing is sent.
        if (!(timeOut >= 1 && timeOut <= 10)) {
            throw new IllegalArgumentException("invalid argument!");
        }

        utility.setScanOutTime(context, timeOut);
    }

    @Override
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        LogUtility_mtk.myLogDebug(logTag, "setParameter() paramNum=" + paramNum + "  paramVal=" + paramVal);
        utility.setParam_zebra(context, paramNum, paramVal);
        return true;
    }

    //
    // Register/Unregister receiver
    //
    public final void registerResultReceiver() {
        // Guards against double registration: a second call while a receiver exists does nothing,
        // and so does a call before open has set the context.
        if (this.receiver == null && context != null) {
            receiver = new ResultDataReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(SCAN_RESULT_ACTION);
            // Only senders holding the scanner service's permission can deliver results.
            if (android.os.Build.VERSION.SDK_INT >= 34) {
                // 写法固定，目的是适配Android14 注册系统广播时强制要求context主动声明接收广播是否exported
                context.registerReceiver(receiver, filter, "com.rscja.scanner.barcode", null, Context.RECEIVER_EXPORTED);
            } else {
                // Releases below 34 take no exported flag, so the four-argument form is used here.
                context.registerReceiver(receiver, filter, "com.rscja.scanner.barcode", null);
            }
        }
    }

    public final void unregisterResultReceiver() {
        if (this.receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            this.receiver = null;
        }
    }

    public static DecodeCallback getDecodeCallback(KeyboardEmulator2DDecoder decoder) {
        return decoder.decodeCallback;
     }

    public static String getLogTag() { return logTag; }

    public class ResultDataReceiver extends BroadcastReceiver {
        public final KeyboardEmulator2DDecoder owner;

        public ResultDataReceiver() {
            owner = KeyboardEmulator2DDecoder.this;
        }

        public void onReceive(Context context, Intent intent) {
            // With no callback set, the broadcast is ignored and no result is built.
            if (KeyboardEmulator2DDecoder.getDecodeCallback(owner) != null) {
                BarcodeEntity result = new BarcodeEntity();
                // These defaults stand whenever an extra is absent: -2 for the result code and -1
                // for symbology and decode time.
                int resultCode = -2;
                int symbology = -1;
                int decodeTime = -1;
                String barcodeData = null;
                byte[] barcodeBytesData = null;
                String barcodeName = null;
                String scanState = null;

                String resultStatus = intent.getStringExtra("resultStatus");

                // The presence of resultStatus picks the layout: with it the new extras are read,
                // and without it the old ones.
                if (resultStatus != null) {

                    //
                    // Try to receive intent fields for the new scanner api
                    //
                    LogUtility_mtk.myLogDebug(KeyboardEmulator2DDecoder.getLogTag(), "ResultDataBroadcastReceiver ==>  new ");

                    resultCode = intent.getIntExtra("barcodeResultCode", -2);
                    barcodeData = intent.getStringExtra("barcodeStringData");
                    barcodeBytesData = intent.getByteArrayExtra("barcodeByteData");
                    scanState = resultStatus;
                    decodeTime = intent.getIntExtra("barcodeDecodeTime", -1);
                    symbology = intent.getIntExtra("barcodeCode", -1);
                    barcodeName = intent.getStringExtra("barcodeNAME");
                }
                else {

					//
					// Receive intent fields for the old scanner api
					//
                    LogUtility_mtk.myLogDebug(KeyboardEmulator2DDecoder.getLogTag(), "ResultDataBroadcastReceiver ==>  old ");

                    barcodeData = intent.getStringExtra("data");
                    barcodeBytesData = intent.getByteArrayExtra("dataBytes");
                    scanState = intent.getStringExtra("SCAN_STATE");
                    decodeTime = intent.getIntExtra("DecodeTime", -1);
                    barcodeName = intent.getStringExtra("CODE_TYPE");
                    // The old layout has no result code, so success is inferred from the presence
                    // of string data; with no data the code stays -2. It also has no symbology, so
                    // that value stays -1.
                    if (barcodeData != null) {
                        resultCode = 1;
                    }
                }

                // Fills in the bytes from the string when the broadcast gave none, using the
                // platform default charset. For example, old-layout data "123" with no dataBytes
                // gives the three bytes of "123", result code 1 and symbology -1.
                if (barcodeBytesData == null && barcodeData != null && barcodeData.length() > 0) {
                    barcodeBytesData = barcodeData.getBytes();
                }
                result.setBarcodeBytesData(barcodeBytesData);
                result.setBarcodeSymbology(symbology);
                result.setBarcodeData(barcodeData);
                result.setBarcodeName(barcodeName);
                result.setDecodeTime(decodeTime);
                result.setResultCode(resultCode);

                if (LogUtility_mtk.isDebug()) {
                    LogUtility_mtk.myLogDebug(KeyboardEmulator2DDecoder.getLogTag(), "ResultDataBroadcastReceiver ==>  getBarcodeCode =" + result.getBarcodeSymbology());
                    LogUtility_mtk.myLogDebug(KeyboardEmulator2DDecoder.getLogTag(), "ResultDataBroadcastReceiver ==>  getBarcodeData =" + result.getBarcodeData());
                    LogUtility_mtk.myLogDebug(KeyboardEmulator2DDecoder.getLogTag(), "ResultDataBroadcastReceiver ==>  getBarcodeName =" + result.getBarcodeName());
                    LogUtility_mtk.myLogDebug(KeyboardEmulator2DDecoder.getLogTag(), "ResultDataBroadcastReceiver ==>  getDecodeTime =" + result.getDecodeTime());
                    LogUtility_mtk.myLogDebug(KeyboardEmulator2DDecoder.getLogTag(), "ResultDataBroadcastReceiver ==>  getResultCode =" + result.getResultCode());
                    LogUtility_mtk.myLogDebug(KeyboardEmulator2DDecoder.getLogTag(), "ResultDataBroadcastReceiver ==>  getBarcodeBytesData =" + result.getBarcodeBytesData());
                }
                // A cancelled scan is not reported, but a null scan state is not "cancel", so such
                // a result is still delivered.
                if (!"cancel".equals(scanState)) {
                    owner.decodeCallback.onDecodeComplete(result);
                }
            }
        }
    }
}
