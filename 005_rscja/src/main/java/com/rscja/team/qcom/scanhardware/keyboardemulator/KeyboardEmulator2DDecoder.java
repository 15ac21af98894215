/*
 * Drives a 2D barcode scanner through a single shared instance by sending settings to
 * BarcodeUtility and getting answers back as broadcasts. open configures the scanner, waits, and
 * then registers three receivers. One receiver turns scan results into a BarcodeEntity for the
 * DecodeCallback, one passes the last decoded image to the image callback, and one gets parameter
 * answers on its own HandlerThread. Because parameter answers arrive on that separate thread,
 * getParameter can block on parameterLock until ParameterReceiver stores the value and wakes it.
 * close unregisters all three receivers before it drops the context, so open must come before the
 * scan and parameter calls.
 */
package com.rscja.team.qcom.scanhardware.keyboardemulator;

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
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.qcom.scanner.provider.QcomScannerProvider;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class KeyboardEmulator2DDecoder extends BarcodeDecoder {
    /**
     * This class only reads the flag; open applies its reset of sound, vibration, enter, encoding
     * and continuous-scan settings whenever the flag is false.
     */
    public static boolean configured = false;
    static String TAG = "KeyboardEmulator2DDecoder";
    /**
     * Set to false by the static block on SDK versions below 24 and changeable through
     * setApi24Plus; this class reads it only in the getter.
     */
    private static boolean api24Plus = true;
    private static final String SCAN_BROADCAST_ACTION = "com.scanner.broadcast";
    public static final String ZEBRA_PARAMETER_RESPONSE_ACTION = "com.rscja.scanner.barcode.ZEBRA_PARAMETER_RESPONSE";
    public static final String GET_LAST_DEC_IMAGE_ACTION = "com.rscja.scanner.action.GET_LAST_DEC_IMAGE";
    public static final String IMAGE_DATA_EXTRA = "imageData";
    private static final String DATA_EXTRA = "data";
    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static KeyboardEmulator2DDecoder instance = new KeyboardEmulator2DDecoder();
    private BarcodeUtility barcodeUtility = BarcodeUtility.getInstance();
    private Context context =  null;
    private HandlerThread receiverThread = null;
    private Handler receiverHandler = null;
    private BroadcastReceiver resultReceiver = null;
    private ImageReceiver imageReceiver = null;
    private ParameterReceiver parameterReceiver = null;
    private DecodeCallback decodeCallback =  null;
    /**
     * Not final, so each getLastDecImage call replaces the callback that ImageReceiver delivers
     * to.
     */
    private IBarcodeImageCallback imageCallback;
    /**
     * Guards the hand-off of parameterValue between the thread blocked in getParameter and
     * ParameterReceiver.
     */
    private Object parameterLock = new Object();
    /**
     * A value of -1 means no answer has been stored since the last request.
     */
    private int parameterValue = -1;
    /**
     * Lets only one getParameter run at a time, because every answer goes into the single
     * parameterValue slot.
     */
    private final Object requestLock = new Object();

    static {
        if (Build.VERSION.SDK_INT < 24) {
            api24Plus = false;
        }
    }

    private KeyboardEmulator2DDecoder() {
    }

    static KeyboardEmulator2DDecoder getInstance() {
        return instance;
    }

    public static boolean isApi24Plus() {
        return api24Plus;
    }

    public static void setApi24Plus(boolean api24Plus) {
        KeyboardEmulator2DDecoder.api24Plus = api24Plus;
    }

    /**
     * Each receiver is registered only while its field is null, so calling this twice does not
     * register a second copy. The permission argument restricts delivery to senders that hold that
     * permission, and the null handler runs the result and image receivers on the main thread.
     */
    private void registerReceivers() {
        if (resultReceiver == null && context != null) {
            resultReceiver = new ResultReceiver();
            IntentFilter newFilter = new IntentFilter();
            newFilter.addAction(SCAN_BROADCAST_ACTION);
            context.registerReceiver(resultReceiver, newFilter, "com.rscja.scanner.barcode", null);
        }
        if (imageReceiver == null && context != null) {
            imageReceiver = new ImageReceiver();
            IntentFilter newFilter = new IntentFilter();
            newFilter.addAction(GET_LAST_DEC_IMAGE_ACTION);
            context.registerReceiver(imageReceiver, newFilter, "com.rscja.scanner.barcode", null);
        }
        if(receiverThread == null && parameterReceiver == null && context != null){
            // parameter responses are handled on their own thread so getParameter() can block waiting for them
            receiverThread = new HandlerThread(" KeyboardEmulator2DReceiver");
            receiverThread.start();
            parameterReceiver = new ParameterReceiver();
            receiverHandler = new Handler(receiverThread.getLooper());
            IntentFilter newFilter = new IntentFilter(ZEBRA_PARAMETER_RESPONSE_ACTION);
            context.registerReceiver(parameterReceiver, newFilter, "com.rscja.scanner.barcode", receiverHandler);
        }

    }

    /**
     * Each field is nulled after it is unregistered, so a later registerReceivers call registers
     * afresh. The thread is quit only after its receiver is unregistered, so no new deliveries are
     * queued to a stopped looper.
     */
    private void unregisterReceivers() {
        if (resultReceiver != null && context != null) {
            context.unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }

        if (imageReceiver != null && context != null) {
            context.unregisterReceiver(imageReceiver);
            imageReceiver = null;
        }

        if(parameterReceiver != null && context != null){
            context.unregisterReceiver(parameterReceiver);
            parameterReceiver = null;
        }
        if(receiverThread != null){
            receiverThread.quit();
            receiverThread = null;
        }
        receiverHandler = null;
    }

    /**
     * Returns false for a null context. Receivers held on a different previous context must be
     * unregistered first, because registerReceivers skips any receiver whose field is already set
     * and would leave them on the old context.
     */
    public synchronized boolean open(Context context) {
        LogUtility_qcom.myLogInfo(TAG, "open()");
        if (context == null) {
            return false;
        }
        if (this.context != null && this.context != context) {
            unregisterReceivers();
        }
        this.context =  context;
        if(!configured){
            barcodeUtility.setReleaseScan(context, false);
            barcodeUtility.enablePlaySuccessSound(context, false);
            barcodeUtility.enableVibrate(context, false);
            barcodeUtility.enableEnter(context, false);
            barcodeUtility.setBarcodeEncodingFormat(context, 0);
            barcodeUtility.enableContinuousScan(context, false);
        }
        // The method is synchronized, so the 100 ms and 900 ms pauses also hold back every other
        // synchronized call for about a second.
        barcodeUtility.openKeyboardHelper(context);
        SystemClock.sleep(100);
        // The action and extra key set here must match the ResultReceiver filter and the "data"
        // extra that the older result layout reads.
        barcodeUtility.setScanResultBroadcast(context, SCAN_BROADCAST_ACTION, DATA_EXTRA);
        barcodeUtility.open(context, BarcodeUtility.ModuleType.BARCODE_2D);
        barcodeUtility.setScanFailureBroadcast(context, true);
        barcodeUtility.enablePlayFailureSound(context, false);
        barcodeUtility.setOutputMode(context, 2);
        barcodeUtility.enableTAB(context, false);
        barcodeUtility.setPrefix(context, "");
        barcodeUtility.setSuffix(context, "");
        barcodeUtility.interceptTrimLeft(context, 0);
        barcodeUtility.interceptTrimRight(context, 0);
        barcodeUtility.filterCharacter(context, "");
        SystemClock.sleep(900);
        // The decoder is marked open before the receivers are registered, so any result delivered
        // after registration finds the open state already set.
        setOpen(true);
        registerReceivers();
        return true;
    }

    /**
     * Unregistering has to happen while the context is still set, because unregisterReceivers
     * skips the receivers when the context is null.
     */
    public synchronized void close() {
        LogUtility_qcom.myLogInfo(TAG, "close()");
        unregisterReceivers();
        barcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);
        setOpen(false);
        if(context != null){
            context = null;
        }
    }

    /**
     * Returns true whatever BarcodeUtility does; decode results arrive later through
     * ResultReceiver.
     */
    public synchronized boolean startScan() {
        LogUtility_qcom.myLogDebug(TAG, "startScan()");
        barcodeUtility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
        return true;
    }

    public synchronized void stopScan() {
        LogUtility_qcom.myLogDebug(TAG, "stopScan()");
        barcodeUtility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /**
     * Accepts only 1 through 10 inclusive; for example 0 or 11 throws IllegalArgumentException and
     * leaves the timeout unchanged.
     */
    public void setTimeOut(int timeout) {
        LogUtility_qcom.myLogDebug(TAG, "setTimeOut timeOut=" + timeout);
        if (timeout >= 1 && timeout <= 10) {
            barcodeUtility.setScanOutTime(context, timeout);
        } else {
            throw new IllegalArgumentException("invalid argument!");
        }
    }

    /**
     * Returns true whatever the scanner does with the value, and it does not take requestLock, so
     * it can run while getParameter is waiting.
     */
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        LogUtility_qcom.myLogDebug(TAG, "setParameter() paramNum=" + paramNum + "  paramVal=" + paramVal);
        barcodeUtility.setParam_zebra(context, paramNum, paramVal);
        return true;
    }

    /**
     * Returns -1 when the decoder is closed, when no answer comes within 500 ms, or when the
     * answer has no paramValue extra. For example, if the scanner answers with paramValue 5,
     * ParameterReceiver stores 5 and wakes this thread, and the call returns 5. Resetting the
     * value to -1 before sending keeps a late answer to an earlier request from being returned.
     */
    public int getParameter(int paramId) {
        synchronized (requestLock) {
            if(context == null){
                return -1;
            }

            Intent intent = new Intent("com.rscja.scanner.action.SCAN_ZEBRA_PARAM_GET");
            intent.putExtra("paramId", paramId);
            // the answer arrives through ParameterReceiver, which fills parameterValue and wakes us;
            // the request is sent under the lock, so the answer cannot come before the wait
            synchronized (parameterLock){
                parameterValue = -1;
                context.sendBroadcast(intent);
                try {
                    parameterLock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag and then returns whatever value is currently
                    // stored.
                    Thread.currentThread().interrupt();
                }
                return parameterValue;
            }
        }
    }

    /**
     * The callback is stored before the request is sent, so ImageReceiver already has it when the
     * image broadcast arrives.
     */
    public void getLastDecImage(IBarcodeImageCallback imageCallback) {
        this.imageCallback = imageCallback;
        QcomScannerProvider.getInstance().getLastDecImage(context);
    }

    class ParameterReceiver extends BroadcastReceiver {

        /**
         * Checks the action again and falls back to -1 when the answer has no paramValue extra.
         */
        public void onReceive(Context context, Intent intent) {

            if (ZEBRA_PARAMETER_RESPONSE_ACTION.equals(intent.getAction())) {
                synchronized (parameterLock){
                    parameterValue = intent.getIntExtra("paramValue", -1);
                    LogUtility_qcom.myLogDebug(TAG, "ParameterBroadcastReceiver onReceive zebra_value=" + parameterValue);
                    parameterLock.notifyAll();
                }
            }
        }
    }

    class ResultReceiver extends BroadcastReceiver {
        ResultReceiver() {
        }

        /**
         * Does nothing without a decode callback. When a resultStatus extra is present, the newer
         * extra names are read; otherwise the older names are read.
         */
        public void onReceive(Context context, Intent intent) {

            if (decodeCallback == null) {
                return;
            }
            int barcodeSymbology = -1;
            String barocdeData = null;
            byte[] byteData = null;
            int resultCode = -2;
            int decodeTime = -1;
            String barcodeName = null;

            BarcodeEntity barcodeEntity = new BarcodeEntity();
            String scanState = intent.getStringExtra("resultStatus");
            // In the older layout the symbology stays -1, and the result code becomes 1 only when
            // string data is present; an intent with data "123" gives result code 1, while one
            // without data keeps -2.
            if (scanState == null) {
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  old ");
                barocdeData = intent.getStringExtra(DATA_EXTRA);
                byteData = intent.getByteArrayExtra("dataBytes");
                scanState = intent.getStringExtra("SCAN_STATE");
                decodeTime = intent.getIntExtra("DecodeTime", -1);
                barcodeName = intent.getStringExtra("CODE_TYPE");
                if(barocdeData != null) {
                    resultCode = 1;
                }
            } else {
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  new ");
                resultCode = intent.getIntExtra("barcodeResultCode", -2);
                barocdeData = intent.getStringExtra("barcodeStringData");
                byteData = intent.getByteArrayExtra("barcodeByteData");
                decodeTime = intent.getIntExtra("barcodeDecodeTime", -1);
                barcodeSymbology = intent.getIntExtra("barcodeCode", -1);
                barcodeName = intent.getStringExtra("barcodeNAME");
            }

            barcodeEntity.setBarcodeBytesData(byteData);
            barcodeEntity.setBarcodeSymbology(barcodeSymbology);
            barcodeEntity.setBarcodeData(barocdeData);
            barcodeEntity.setBarcodeName(barcodeName);
            barcodeEntity.setDecodeTime(decodeTime);
            barcodeEntity.setResultCode(resultCode);
            // The debug lines are built only when debug logging is on, which saves the string
            // building on each scan.
            if(LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeCode =" + barcodeEntity.getBarcodeSymbology());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeData =" + barcodeEntity.getBarcodeData());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeName =" + barcodeEntity.getBarcodeName());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getDecodeTime =" + barcodeEntity.getDecodeTime());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getResultCode =" + barcodeEntity.getResultCode());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeBytesData =" + barcodeEntity.getBarcodeBytesData());
            }
            // The scan state comes from SCAN_STATE in the older layout or resultStatus in the
            // newer one, and a "cancel" value in either suppresses the callback.
            if(!"cancel".equals(scanState)){
                decodeCallback.onDecodeComplete(barcodeEntity);
            }
        }
    }

    class ImageReceiver extends BroadcastReceiver {
        ImageReceiver() {
        }

        /**
         * Passes the byte array on as it came, which is null when the intent has no imageData
         * extra.
         */
        public void onReceive(Context context, Intent intent) {
            byte[] imgBytes = intent.getByteArrayExtra(IMAGE_DATA_EXTRA);
            if(imageCallback != null){
                imageCallback.onBarcodeImage(imgBytes);
            }
        }
    }
}
