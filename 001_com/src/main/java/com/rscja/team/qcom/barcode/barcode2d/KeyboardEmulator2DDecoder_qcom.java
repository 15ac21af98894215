/*
 * Drives the 2D scanner through BarcodeUtility and receives its results as broadcasts, presenting
 * them as a BarcodeDecoder singleton. open stores the context and configures the scanner to
 * broadcast results under a fixed action and key, with sounds, vibration, prefix, suffix and
 * trimming cleared. It then marks itself open and registers three receivers. startScan and
 * stopScan only forward to BarcodeUtility. Decoded results become BarcodeEntity objects passed to
 * the DecodeCallback, images go to the stored image callback, and getParameter is a blocking
 * request/reply matched by ParameterBroadcastReceiver through a shared lock and reply slot. close
 * unregisters everything and clears the context, which every other call relies on.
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
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.qcom.scanner.image.ScanImageManager;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class KeyboardEmulator2DDecoder_qcom extends BarcodeDecoder {
    static String TAG = "KeyboardEmulator2DDecoder";
    /**
     * Set by the static initializer to true on API level 24 or higher and false below it;
     * setEnable can override it later, and it is only read back through isEnable.
     */
    private static boolean enable = false;

    static {
        if (Build.VERSION.SDK_INT >= 24) {
            enable = true;
        } else {
            enable = false;
        }
    }

    public static boolean isEnable() {
        return enable;
    }

    public static void setEnable(boolean enable) {
        KeyboardEmulator2DDecoder_qcom.enable = enable;
    }

    /**
     * open passes this action and key to setScanResultBroadcast, and the result receiver filters
     * on the same action, so the two must stay in step.
     */
    private static final String ACTION_SCAN_ON_DECODE_COMPLETE = "com.scanner.broadcast";
    private static final String SCAN_ON_DECODE_COMPLETE_KEY = "data";
    /**
     * Built at class load, so getInstance needs no locking; package-private access limits callers
     * to this package, such as the factory.
     */
    private static KeyboardEmulator2DDecoder_qcom kEmulator2dScanBarcode = new KeyboardEmulator2DDecoder_qcom();

    private BarcodeUtility sBarcodeUtility = BarcodeUtility.getInstance();
    private Context context = null;
    private HandlerThread handlerThread = null;
    private Handler handler = null;

    /**
     * A non-null receiver field means that receiver is currently registered; registerReceiver and
     * unregisterReceiver use these null checks to avoid registering or unregistering twice.
     */
    private BroadcastReceiver mResultDataBroadcastRecevier = null;
    private LastDecImageBroadcastReceiver lastDecImageBroadcastReceiver = null;
    private ParameterBroadcastReceiver parameterBroadcastReceiver = null;


    private DecodeCallback scanCallbackListener = null;
    private IBarcodeImageCallback iBarcodeImageCallback;

    private KeyboardEmulator2DDecoder_qcom() {
    }

    static KeyboardEmulator2DDecoder_qcom getInstance() {
        return kEmulator2dScanBarcode;
    }


    /**
     * Needs a non-null context, so it is called only after open has stored one. Each receiver is
     * registered on the stored context with the permission string as its sender requirement, so
     * the system delivers only broadcasts from senders holding that permission.
     */
    private void registerReceiver() {
        if (mResultDataBroadcastRecevier == null && context != null) {
            mResultDataBroadcastRecevier = new ResultDataBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            //  扫描结果广播
            intentFilter.addAction(ACTION_SCAN_ON_DECODE_COMPLETE);
            context.registerReceiver(mResultDataBroadcastRecevier, intentFilter, "com.rscja.scanner.barcode", null);
        }
        if (lastDecImageBroadcastReceiver == null && context != null) {
            lastDecImageBroadcastReceiver = new LastDecImageBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_GET_LAST_DEC_IMAGE);
            context.registerReceiver(lastDecImageBroadcastReceiver, intentFilter, "com.rscja.scanner.barcode", null);
        }

        // The parameter receiver runs on its own HandlerThread rather than the main thread.
        // getParameter can block its caller, possibly the main thread, for up to 500 ms, and a
        // reply delivered on that same blocked thread could not be handled until the wait had
        // already timed out.
        if (handlerThread == null && parameterBroadcastReceiver == null && context != null) {
            handlerThread = new HandlerThread(" KeyboardEmulator2DReceiver");
            handlerThread.start();
            parameterBroadcastReceiver = new ParameterBroadcastReceiver();

            handler = new Handler(handlerThread.getLooper());

            context.registerReceiver(parameterBroadcastReceiver, new IntentFilter(ACTION_SCAN_PARAMETER)
                    , "com.rscja.scanner.barcode", handler);
        }
    }

    /**
     * Unregisters each receiver from the context it was registered on and nulls its field so a
     * later registerReceiver registers it again. The handler thread is quit only after its
     * receiver is gone, so no reply is posted to a stopped looper.
     */
    private void unregisterReceiver() {

        if (mResultDataBroadcastRecevier != null && context != null) {
            context.unregisterReceiver(mResultDataBroadcastRecevier);
            mResultDataBroadcastRecevier = null;
        }

        if (lastDecImageBroadcastReceiver != null && context != null) {
            context.unregisterReceiver(lastDecImageBroadcastReceiver);
            lastDecImageBroadcastReceiver = null;
        }

        if (parameterBroadcastReceiver != null && context != null) {
            context.unregisterReceiver(parameterBroadcastReceiver);
            parameterBroadcastReceiver = null;
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        handler = null;
    }

    /**
     * 打开解码引擎
     *
     * @param context 应用程序的上下文
     * @return true是打开成功，false是打开失败
     */
    @Override
    synchronized public boolean open(Context context) {
        LogUtility_qcom.myLogInfo(TAG, "open()");
        if (context == null)
            return false;

        // Receivers registered on an earlier, different context are removed first. With the same
        // context they stay registered, and registerReceiver skips them.
        if (this.context != null && this.context != context) {
            unregisterReceiver();
        }
        this.context = context;
        // The result action and key are set before the module is opened, so results go to this
        // decoder's receiver.
        sBarcodeUtility.setScanResultBroadcast(context, ACTION_SCAN_ON_DECODE_COMPLETE, SCAN_ON_DECODE_COMPLETE_KEY);

//        打开模块
        sBarcodeUtility.open(context, BarcodeUtility.ModuleType.BARCODE_2D);
        sBarcodeUtility.setScanFailureBroadcast(context, true);
        sBarcodeUtility.setReleaseScan(context, false);
//        关闭提示音
        sBarcodeUtility.enablePlaySuccessSound(context, false);
        sBarcodeUtility.enablePlayFailureSound(context, false);
        sBarcodeUtility.enableVibrate(context, false);

        // The output mode value 2 and encoding format 0 below are passed through unchanged. The
        // empty prefix, suffix and filter and the zero trims leave barcode data unaltered by the
        // scanner.
        sBarcodeUtility.setOutputMode(context, 2);
        sBarcodeUtility.enableEnter(context, false);
        sBarcodeUtility.enableTAB(context, false);
        sBarcodeUtility.setBarcodeEncodingFormat(context, 0);
        sBarcodeUtility.setPrefix(context, "");
        sBarcodeUtility.setSuffix(context, "");

        sBarcodeUtility.interceptTrimLeft(context, 0);
        sBarcodeUtility.interceptTrimRight(context, 0);
        sBarcodeUtility.filterCharacter(context, "");
        sBarcodeUtility.enableContinuousScan(context, false);

        // Blocks the calling thread for one second while holding this object's lock, so startScan,
        // stopScan and close wait as well. The decoder is marked open and receivers are registered
        // only afterwards.
        SystemClock.sleep(1000);
        setOpen(true);
        registerReceiver();
        return true;
    }

    /**
     * 关闭解码引擎
     */
    @Override
    synchronized public void close() {
        // Order matters here: unregisterReceiver and the module close both use the stored context,
        // so it is cleared only at the end.
        LogUtility_qcom.myLogInfo(TAG, "close()");
        unregisterReceiver();
        sBarcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);
        setOpen(false);

        if (context != null) {
            context = null;
        }
    }

    /**
     * 开始解码
     *
     * @return true是开始解码成功，false是开始解码失败
     */
    @Override
    synchronized public boolean startScan() {
        // Returns true without checking whether the scan actually started; results arrive later
        // through ResultDataBroadcastReceiver.
        LogUtility_qcom.myLogDebug(TAG, "startScan()");
        sBarcodeUtility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
        return true;
    }

    /**
     * 停止解码
     */
    @Override
    synchronized public void stopScan() {
        LogUtility_qcom.myLogDebug(TAG, "stopScan()");
        sBarcodeUtility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
    }

    /**
     * 设置解码回调监听
     *
     * @param callback
     */
    @Override
    public void setDecodeCallback(DecodeCallback callback) {
        this.scanCallbackListener = callback;
    }

    /**
     * 设置解码超时时间
     *
     * @param timeout
     */
    @Override
    public void setTimeOut(int timeout) {
        // Accepts 1 to 10 inclusive. For example, 0 or 11 throws IllegalArgumentException before
        // anything is sent, and 5 is forwarded as is.
        LogUtility_qcom.myLogDebug(TAG, "setTimeOut timeOut=" + timeout);
        if (timeout < 1 || timeout > 10)
            throw new IllegalArgumentException("invalid argument!");

        sBarcodeUtility.setScanOutTime(context, timeout);
    }

    /**
     * 设置参数
     *
     * @param paramNum 参数编号
     * @param paramVal 参数值
     * @return true为成功
     */
    @Override
    synchronized public boolean setParameter(int paramNum, int paramVal) {
        // Fire-and-forget: the value is sent through BarcodeUtility and true is returned without
        // any confirmation.
        LogUtility_qcom.myLogDebug(TAG, "setParameter() paramNum=" + paramNum + "  paramVal=" + paramVal);
        sBarcodeUtility.setParam_zebra(context, paramNum, paramVal);
        return true;
    }

    /**
     * The lock and reply slot are shared by every caller; paramLock lets only one getParameter
     * request be outstanding at a time.
     */
    private Object objLock = new Object();
    /**
     * -1 marks no reply. zebra_received separates a timeout from a reply that actually carries -1
     * or a missing paramValue.
     */
    private int zebra_value = -1;
    private boolean zebra_received = false;
    private final Object paramLock = new Object();

    /**
     * 获取参数，发送请求广播后最多等待500毫秒的应答
     *
     * @param paramNum 参数编号
     * @return 等于-1表示获取失败
     */
    @Override
    public int getParameter(int paramNum) {
        // objLock.wait releases objLock but not paramLock. A second caller therefore waits on
        // paramLock instead of resetting the reply slot while the first is still waiting.
        synchronized (paramLock) {
            synchronized (objLock) {
                // The slot is reset before the request is sent, so a reply left over from an
                // earlier call is never returned.
                zebra_value = -1;
                zebra_received = false;
                if (context == null)
                    return zebra_value;

                Intent intent = new Intent("com.rscja.scanner.action.SCAN_ZEBRA_PARAM_GET");
                intent.putExtra("paramId", paramNum);
                // The broadcast is sent while objLock is held. Even a very fast reply blocks in
                // the receiver until wait releases the lock, so it cannot be written before this
                // thread starts waiting and is not lost.
                context.sendBroadcast(intent);

                try {
                    // Waits at most 500 ms for the reply; without one the result stays -1.
                    // An interrupt also ends the wait early.
                    long deadline = SystemClock.uptimeMillis() + 500;
                    long left;
                    // The remaining time is recomputed on each pass, so a spurious wakeup does not
                    // end the wait early. Waking at 200 ms with no reply waits about 300 ms more,
                    // and reaching the deadline returns -1.
                    while (!zebra_received && (left = deadline - SystemClock.uptimeMillis()) > 0)
                        objLock.wait(left);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag cleared by wait; the method then returns
                    // whatever is in the slot, -1 if no reply came.
                    Thread.currentThread().interrupt();
                }
                return zebra_value;
            }
        }
    }

    /**
     * 获取最近一次的解码图像
     *
     * @param iBarcodeImageCallback
     */
    @Override
    public void getLastDecImage(IBarcodeImageCallback iBarcodeImageCallback) {
        // Only the latest callback is kept. The request is asynchronous and the image arrives
        // later through LastDecImageBroadcastReceiver.
        this.iBarcodeImageCallback = iBarcodeImageCallback;
        ScanImageManager.getInstance().getLastDecImage(context);
    }


    /**
     * 扫描结果
     */
    class ResultDataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no callback set, the result is dropped without building an entity.
            if (scanCallbackListener == null)
                return;

            BarcodeEntity barcodeEntity = new BarcodeEntity();

            // Defaults for any extra missing from the intent: result code -2, and -1 for symbology
            // and decode time.
            int resultCode = -2;
            String barcodeData = "";
            byte[] barcodeByteData = null;
            String barcodeName = "";
            int symbology = -1;
            int time_ms = -1;
            String oldAPI = "";

            //数据结构改变
            if ((oldAPI = intent.getStringExtra("resultStatus")) != null) {
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  new ");
                resultCode = intent.getIntExtra("barcodeResultCode", -2);
                barcodeData = intent.getStringExtra("barcodeStringData");
                barcodeByteData = intent.getByteArrayExtra("barcodeByteData");
                time_ms = intent.getIntExtra("barcodeDecodeTime", -1);
                symbology = intent.getIntExtra("barcodeCode", -1);
                barcodeName = intent.getStringExtra("barcodeNAME");
            } else {
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  old ");
                barcodeData = intent.getStringExtra("data");
                barcodeByteData = intent.getByteArrayExtra("dataBytes");
                // In the older format SCAN_STATE takes the status role, symbology stays -1, and
                // the result code becomes 1 only when the data extra is present, staying -2
                // otherwise.
                oldAPI = intent.getStringExtra("SCAN_STATE");
                time_ms = intent.getIntExtra("DecodeTime", -1);
                barcodeName = intent.getStringExtra("CODE_TYPE");
                if (barcodeData != null)
                    resultCode = 1;
            }

            barcodeEntity.setBarcodeBytesData(barcodeByteData);
            barcodeEntity.setBarcodeSymbology(symbology);
            barcodeEntity.setBarcodeData(barcodeData);
            barcodeEntity.setBarcodeName(barcodeName);
            barcodeEntity.setDecodeTime(time_ms);
            barcodeEntity.setResultCode(resultCode);

            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeCode =" + barcodeEntity.getBarcodeSymbology());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeData =" + barcodeEntity.getBarcodeData());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeName =" + barcodeEntity.getBarcodeName());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getDecodeTime =" + barcodeEntity.getDecodeTime());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getResultCode =" + barcodeEntity.getResultCode());
                LogUtility_qcom.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeBytesData =" + barcodeEntity.getBarcodeBytesData());
            }

            // A "cancel" status suppresses the callback. Any other status, including null,
            // delivers the entity.
            if (!"cancel".equals(oldAPI))
                scanCallbackListener.onDecodeComplete(barcodeEntity);

        }
    }

    class ParameterBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ACTION_SCAN_PARAMETER.equals(intent.getAction())) {
                synchronized (objLock) {
                    // A missing paramValue extra still counts as a reply of -1. notifyAll then
                    // wakes the thread waiting in getParameter.
                    zebra_value = intent.getIntExtra("paramValue", -1);
                    zebra_received = true;
                    LogUtility_qcom.myLogDebug(TAG, "ParameterBroadcastReceiver onReceive zebra_value=" + zebra_value);
                    objLock.notifyAll();
                }
            }

        }
    }

    /**
     * 获取本次解码图像
     */
    class LastDecImageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The bytes are passed to the callback as received and are null when the extra is
            // absent.
            byte[] bytes = intent.getByteArrayExtra(DEC_IMAGE_KEY);
            if (iBarcodeImageCallback != null)
                iBarcodeImageCallback.onBarcodeImage(bytes);


        }
    }

    /**
     * ACTION_GET_LAST_DEC_IMAGE and ACTION_SCAN_PARAMETER are the receiver filter actions, and
     * DEC_IMAGE_KEY is the extra the image receiver reads.
     */
    public static final String ACTION_GET_LAST_DEC_IMAGE = "com.rscja.scanner.action.GET_LAST_DEC_IMAGE";
    public static final String ACTION_SCAN_PARAMETER = "com.rscja.scanner.barcode.ZEBRA_PARAMETER_RESPONSE";
    public static final String DEC_IMAGE_KEY = "imageData";
}
