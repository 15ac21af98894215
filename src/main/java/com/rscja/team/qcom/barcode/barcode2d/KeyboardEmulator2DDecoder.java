/*
 * Drives the 2D scanner as a process-wide decoder that receives its results through broadcasts.
 * open() stores the Context and pushes a fixed set of scanner settings through BarcodeUtility. It
 * then marks the decoder open and registers three receivers on that Context: one turns scan
 * results into BarcodeEntity objects for the DecodeCallback, one hands the last decoded image to
 * the image callback, and one answers getParameter requests by waking the waiting thread. close()
 * unregisters them, stops the handler thread and clears the Context. The scan, timeout and
 * parameter calls all use the Context that open() stored.
 */
package com.rscja.team.qcom.barcode.barcode2d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeUtility;
import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.scanner.utility.IntExtraIntents;
import com.rscja.team.qcom.scanner.utility.ScannerUtil;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class KeyboardEmulator2DDecoder extends BarcodeDecoder {
    public static String TAG = "KeyboardEmulator2DDecoder";
    public BarcodeUtility barcodeUtility = BarcodeUtility.getInstance();
    /**
     * Created eagerly when the class loads; getInstance returns this object, so its context,
     * receivers and callbacks are shared by every caller.
     */
    public static KeyboardEmulator2DDecoder instance = new KeyboardEmulator2DDecoder();
    public Context context = null;
    /**
     * Starts true and is switched off by the static block below on versions before API 24.
     */
    public static boolean apiSupported = true;
    /**
     * While false, open() pushes the default settings block on each call.
     */
    public static boolean defaultsApplied = false;
    public static final String SCAN_RESULT_ACTION		 = "com.scanner.broadcast";
    public static final String ZEBRA_PARAMETER_RESPONSE_ACTION = "com.rscja.scanner.barcode.ZEBRA_PARAMETER_RESPONSE";
    public static final String GET_LAST_IMAGE_ACTION    = "com.rscja.scanner.action.GET_LAST_DEC_IMAGE";
    public static final String IMAGE_DATA_EXTRA         = "imageData";
    public static final String DATA_EXTRA				 = "data";
    /**
     * The thread whose Looper runs ParameterBroadcastReceiver; it and handler are created and
     * cleared together with that receiver.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;
    public BroadcastReceiver resultReceiver = null;
    public ImageBroadcastReceiver imageReceiver = null;
    public ParameterBroadcastReceiver parameterReceiver = null;
    public DecodeCallback decodeCallback = null;
    public IBarcodeImageCallback imageCallback = null;
    /**
     * Monitor shared by getParameter and ParameterBroadcastReceiver: the requester waits on it,
     * and the receiver writes parameterValue and notifies while holding it.
     */
    public Object lock = new Object();
    /**
     * Holds the latest parameter reply; it is reset to -1 before each request, so a request that
     * gets no reply within the wait returns -1.
     */
    public int parameterValue = -1;
    /**
     * Serializes whole getParameter calls so only one request is outstanding at a time; without
     * it, two callers could each pick up the other's reply.
     */
    private final Object parameterLock = new Object();

    public static KeyboardEmulator2DDecoder getInstance() {
        return instance;
    }

    public static boolean isApiSupported(){
        return apiSupported;
    }

    /**
     * Reads a scan-result broadcast in one of two extra layouts, chosen by whether a resultStatus
     * extra is present. It reports the result to decodeCallback unless the state is "cancel". When
     * no callback is set, the broadcast is dropped before any parsing.
     */
    public class ResultDataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(decodeCallback == null){
                return;
            }

            BarcodeEntity entity = new BarcodeEntity();
            String resultStatus = intent.getStringExtra("resultStatus");
            String barcodeData;
            byte[] barcodeBytes;
            String scanState;
            int decodeTime;
            int barcodeCode;
            String barcodeName;
            int resultCode;
            if (resultStatus != null) {

                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  new ");
                // -2 marks a missing result code, the same failure value that the older layout
                // uses below.
                resultCode = intent.getIntExtra("barcodeResultCode", -2);
                barcodeData = intent.getStringExtra("barcodeStringData");
                barcodeBytes = intent.getByteArrayExtra("barcodeByteData");
                scanState = resultStatus;
                decodeTime = intent.getIntExtra("barcodeDecodeTime", -1);
                barcodeCode = intent.getIntExtra("barcodeCode", -1);
                barcodeName = intent.getStringExtra("barcodeNAME");

            } else {
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  old ");
                String data = intent.getStringExtra(DATA_EXTRA);
                barcodeBytes = intent.getByteArrayExtra("dataBytes");
                scanState = intent.getStringExtra("SCAN_STATE");
                decodeTime = intent.getIntExtra("DecodeTime", -1);
                // The older layout carries no symbology number, so -1 is stored.
                barcodeCode = -1;
                barcodeName = intent.getStringExtra("CODE_TYPE");
                // Example: a data extra of "12345" gives result code 1, while a missing data extra
                // gives -2, matching a missing barcodeResultCode in the newer layout.
                resultCode = data != null ? 1 : -2;
                barcodeData = data;
            }

            entity.setBarcodeBytesData(barcodeBytes);
            entity.setBarcodeSymbology(barcodeCode);
            entity.setBarcodeData(barcodeData);
            entity.setBarcodeName(barcodeName);
            entity.setDecodeTime(decodeTime);
            entity.setResultCode(resultCode);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeCode =" + entity.getBarcodeSymbology());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeData =" + entity.getBarcodeData());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeName =" + entity.getBarcodeName());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getDecodeTime =" + entity.getDecodeTime());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getResultCode =" + entity.getResultCode());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeBytesData =" + entity.getBarcodeBytesData());
            }

            // A cancelled scan builds the entity but is not reported; any other state, including
            // null when the extra is absent, reaches the callback.
            if(!"cancel".equals(scanState)){
                decodeCallback.onDecodeComplete(entity);
            }
        }
    }

    /**
     * Each receiver is created only while its field is null, so repeated calls do not register a
     * second copy, and none is registered without a context. The permission string means only
     * senders holding that permission can deliver to these receivers.
     */
    private void registerReceivers() {
        if (resultReceiver == null && context != null) {
            resultReceiver = new ResultDataBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SCAN_RESULT_ACTION);
            // From API 34 the export flag is passed explicitly; EXPORTED lets broadcasts from
            // other apps that hold the permission reach the receiver.
            if (Build.VERSION.SDK_INT >= 34) {
                context.registerReceiver(resultReceiver, intentFilter, "com.rscja.scanner.barcode",null,Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(resultReceiver, intentFilter, "com.rscja.scanner.barcode",null);
            }
        }
        if (imageReceiver == null && context != null) {
            imageReceiver = new ImageBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(GET_LAST_IMAGE_ACTION);
            if (Build.VERSION.SDK_INT >= 34) {
                context.registerReceiver(imageReceiver, intentFilter, "com.rscja.scanner.barcode",null,Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(imageReceiver, intentFilter, "com.rscja.scanner.barcode",null);
            }
        }
        // The parameter receiver runs on its own HandlerThread rather than the main thread. This
        // lets a getParameter call that is blocked on the main thread still receive its reply;
        // with main-thread delivery, the reply would wait behind the blocked thread until the 500
        // ms timeout.
        if(handlerThread == null && parameterReceiver == null && context != null) {
            handlerThread = new HandlerThread(" KeyboardEmulator2DReceiver");
            handlerThread.start();
            parameterReceiver = new ParameterBroadcastReceiver();
            handler = new Handler(handlerThread.getLooper());
            if (Build.VERSION.SDK_INT >= 34) {
                context.registerReceiver(parameterReceiver, new IntentFilter(ZEBRA_PARAMETER_RESPONSE_ACTION),"com.rscja.scanner.barcode", handler, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(parameterReceiver, new IntentFilter(ZEBRA_PARAMETER_RESPONSE_ACTION),"com.rscja.scanner.barcode", handler);
            }
        }


    }


    /**
     * Unregisters from the stored context, so it must run before context is cleared; the handler
     * thread is quit only after its receiver has been removed.
     */
    private void unregisterReceivers() {
        if(resultReceiver != null && context != null) {
            context.unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        if (imageReceiver != null && context != null) {
            context.unregisterReceiver(imageReceiver);
            imageReceiver = null;
        }
        if (parameterReceiver != null && context != null) {
            context.unregisterReceiver(parameterReceiver);
            parameterReceiver = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        handler = null;
    }

    public class ImageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // data may be null when the extra is missing, and it is passed to the callback as it
            // is.
            byte[] data = intent.getByteArrayExtra(IMAGE_DATA_EXTRA);
            if(imageCallback != null) {
                imageCallback.onBarcodeImage(data);
            }
        }
    }

    public static void setApiSupported(boolean isSupported){
        apiSupported = isSupported;
    }

    static {
        // Runs once at class load, so API levels 23 and below report the API as unsupported from
        // the start.
        if (Build.VERSION.SDK_INT < 24) {
            setApiSupported(false);
        }
    }

    @Override
    public synchronized boolean open(Context context) {
        LogUtility_qcom.myLogInfo(TAG, "open()");

        if (context == null) {
            return false;
        }
        // Receivers registered on a different, earlier Context are removed first, while
        // this.context still points at it, so they are unregistered from the Context they were
        // registered with. Reopening with the same Context keeps its receivers, and
        // registerReceivers then leaves them in place.
        if (this.context != null && this.context != context) {
            unregisterReceivers();
        }
        this.context = context;

        // These defaults run before the fixed settings below, so where both touch a setting the
        // later call wins; for example, the success sound ends up enabled even though it is
        // disabled here.
        if(!defaultsApplied) {
            barcodeUtility.setReleaseScan(context, false);
            barcodeUtility.enablePlaySuccessSound(context, false);
            barcodeUtility.enableVibrate(context, false);
            barcodeUtility.enableEnter(context, false);
            barcodeUtility.setBarcodeEncodingFormat(context, 0);
            barcodeUtility.enableContinuousScan(context, false);
        }

        barcodeUtility.openKeyboardHelper(context);
        // Together with the 900 ms sleep below, this blocks the calling thread for at least one
        // second while holding the instance lock, so other synchronized calls on the decoder wait
        // meanwhile.
        SystemClock.sleep(100);
        // Results are sent with SCAN_RESULT_ACTION and DATA_EXTRA, which are the action
        // ResultDataBroadcastReceiver is registered for and the extra its older layout reads.
        barcodeUtility.setScanResultBroadcast(context,SCAN_RESULT_ACTION, DATA_EXTRA);
        barcodeUtility.open(context, BarcodeUtility.ModuleType.BARCODE_2D);
        barcodeUtility.enablePlaySuccessSound(context, true);
        barcodeUtility.setScanFailureBroadcast(context,true);
        barcodeUtility.enablePlayFailureSound(context, false);
        barcodeUtility.setOutputMode(context, 2);
        barcodeUtility.enableTAB(context, false);
        barcodeUtility.setPrefix(context, "");
        barcodeUtility.setSuffix(context, "");
        barcodeUtility.interceptTrimLeft(context,0);
        barcodeUtility.interceptTrimRight(context,0);
        barcodeUtility.filterCharacter(context,"");
        SystemClock.sleep(900);
        // The decoder is marked open and the receivers are registered only after the pause, so
        // result broadcasts sent during configuration are not received here.
        setOpen(true);
        registerReceivers();
        return true;
    }

    @Override
    public synchronized void close() {
        LogUtility_qcom.myLogInfo(TAG, "close()");
        // Receivers are removed while context is still set, because unregisterReceivers skips them
        // when context is null; clearing context comes last.
        unregisterReceivers();
        barcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);
        setOpen(false);
        if (context != null)
            context = null;
    }

    @Override
    public synchronized boolean startScan() {
        LogUtility_qcom.myLogDebug(TAG, "startScan()");
        // Uses the context stored by open() and returns true without checking whether the scan
        // actually started.
        barcodeUtility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
        return true;
    }

    @Override
    public synchronized void stopScan() {
        LogUtility_qcom.myLogDebug(TAG, "stopScan()");
        barcodeUtility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
    }

    @Override
    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    @Override
    public void setTimeOut(int timeout) {
        QcomLogUtil.log("setTimeOut timeOut=", timeout, TAG);
        // Only 1 to 10 inclusive is forwarded; for example, 10 is sent, while 0 or 11 throws
        // IllegalArgumentException and nothing is sent.
        if (timeout >= 1 && timeout <= 10) {
            barcodeUtility.setScanOutTime(context, timeout);
        } else {
            throw new IllegalArgumentException("invalid argument!");
        }
    }

    @Override
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        LogUtility_qcom.myLogDebug(TAG, "setParameter() paramNum=" +paramNum +"  paramVal=" +paramVal);

        // The return value is always true and no reply is awaited; getParameter is the way to read
        // a value back.
        barcodeUtility.setParam_zebra(context,paramNum,paramVal);

        return true;
    }

    @Override
    public int getParameter(int paramNum) {
        synchronized (parameterLock) {
            int ret = -1;
            // Without a context no request can be broadcast, so -1 is returned at once, the same
            // value as a timeout.
            if(context == null){
                return ret;
            }

            Intent intent = IntExtraIntents.createIntIntent("com.rscja.scanner.action.SCAN_ZEBRA_PARAM_GET", "paramId", paramNum);

            // wait for ParameterBroadcastReceiver to deliver the value; the request is sent under
            // lock, so a reply cannot arrive before the wait starts
            synchronized (lock) {
                parameterValue = -1;
                context.sendBroadcast(intent);
                try {
                    // wait releases lock while sleeping so the receiver thread can take it; it
                    // returns after notifyAll or after 500 ms, leaving parameterValue as either
                    // the reply or still -1.
                    lock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag, which the InterruptedException cleared, so
                    // callers can still see the interruption; the method then returns whatever
                    // value is currently set.
                    Thread.currentThread().interrupt();
                }
                return parameterValue;
            }
        }
    }

    @Override
    public void getLastDecImage(IBarcodeImageCallback callback) {
        // The callback is stored before the request is sent so that a quick reply finds it; it
        // replaces any earlier callback, since only one is kept.
        this.imageCallback = callback;
        ScannerUtil.getInstance().getLastDecImage(context);
    }

    public class ParameterBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ZEBRA_PARAMETER_RESPONSE_ACTION.equals(intent.getAction())) {
                synchronized (lock) {
                    // A reply without a paramValue extra stores -1, which getParameter cannot tell
                    // apart from a timeout.
                    parameterValue = intent.getIntExtra("paramValue", -1);
                    LogUtility_qcom.myLogDebug(TAG, "ParameterBroadcastReceiver onReceive zebra_value=" + parameterValue);
                    lock.notifyAll();
                }
            }
        }
    }
}
