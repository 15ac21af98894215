/*
 * Drives a camera-based 2D decoding library as a singleton BarcodeDecoder. open gets the shared
 * DecoderLibrary, registers the result and timeout callbacks, applies the camera settings and
 * starts the preview; after that, startScan triggers one decode at a time. An AtomicBoolean idle
 * flag gates scans: startScan clears it, and a result, a timeout, stopScan or close sets it again.
 * Results reach the caller's DecodeCallback as BarcodeEntity objects with code 1 per decoded
 * symbol, 0 for a timeout and -2 for an empty result, each carrying the milliseconds since
 * startScan. Licensing and symbology switches go through the static DecodeEngine instead of the
 * camera library.
 */
package com.rscja.team.qcom.decoder;

import android.content.Context;
import android.hardware.Camera;

import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.SaveMode;
import com.imagealgorithmlab.barcode.SymbologyData;
import com.imagealgorithmlab.barcode.SymbologySettingItem;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoAsiaBarcodeDecoder extends BarcodeDecoder {
    private static CoAsiaBarcodeDecoder sInstance = new CoAsiaBarcodeDecoder();
    private DecoderLibrary mDecodeLibrary;
    /**
     * True when no decode is running. While it is false, startScan refuses to start another one.
     */
    private AtomicBoolean mIdle = new AtomicBoolean(true);
    String TAG = "CoAsia2DDecoder";
    /**
     * Set by startScan and read by both callbacks to compute decodeTime in milliseconds.
     */
    private long mStartTime = System.currentTimeMillis();
    Context mContext;
    BarcodeDecoder.DecodeCallback mDecodeCallback;
    private ScanLed mScanLed = null;

    private CoAsiaBarcodeDecoder() {
    }

    static CoAsiaBarcodeDecoder getInstance() {
        return sInstance;
    }

    /**
     * config camera and decoder
     *
     * @param decodeLibrary
     */
    private void initConfig(DecoderLibrary decodeLibrary) {

        // Called from open before startCameraPreview, so auto exposure, torch, camera choice and
        // save mode are all set before any frames arrive.
        LogUtility_qcom.myLogDebug(TAG, "initConfig()");
        decodeLibrary.setAE(true);
        //设置默认开灯
        decodeLibrary.setTorch(true);

        settingCamera(decodeLibrary);

        // In savaImg, value 0 maps to SaveMode.NOTSAVE, so no images are written.
        int which = 0;
        savaImg(which, decodeLibrary);
    }

    private void settingCamera(DecoderLibrary decodeLibrary) {

        LogUtility_qcom.myLogDebug(TAG, "settingCamera()");
        int CameraID = 0;
        /*
         * Get the number of cameras
         */
        int numbers = Camera.getNumberOfCameras();
        // Picks the highest camera index up to 2 that exists. Three or more cameras give ID 2,
        // exactly two give ID 1, and zero or one camera gives ID 0.
        if (numbers > 2)
            CameraID = 2;
        else if (numbers > 1)
            CameraID = 1;

        LogUtility_qcom.myLogDebug(TAG, "CameraID =" + CameraID);
        if (CameraID == 0)
            decodeLibrary.setCameraType(DecoderLibrary.CameraType.Camera0);
        else if (CameraID == 1) {
            decodeLibrary.setCameraType(DecoderLibrary.CameraType.Camera1);
        } else if (CameraID == 2) {
            decodeLibrary.setCameraType(DecoderLibrary.CameraType.Camera2);
        }
        return;
    }

    private void savaImg(int which, DecoderLibrary decodeLibrary) {
        LogUtility_qcom.myLogDebug(TAG, "savaImg()  which=" + which);
        // Values outside 0 to 4 leave the library's save mode unchanged.
        if (which == 0)
            decodeLibrary.setSaveMode(SaveMode.NOTSAVE);
        else if (which == 1)
            decodeLibrary.setSaveMode(SaveMode.SAVEPREVIEWLASTBMP);
        else if (which == 2)
            decodeLibrary.setSaveMode(SaveMode.SAVEDECODESUCCESSLASTBMP);
        else if (which == 3)
            decodeLibrary.setSaveMode(SaveMode.SAVEPREVIEWALLBMP);
        else if (which == 4)
            decodeLibrary.setSaveMode(SaveMode.SAVEDECODESUCCESSALLBMP);
    }

    private void stopScanning(DecoderLibrary decodeLibrary) {
        LogUtility_qcom.myLogDebug(TAG, "stopScanning()");
        decodeLibrary.stopDecoding();
    }

    private void closeCamera(DecoderLibrary decodeLibrary) {
        LogUtility_qcom.myLogInfo(TAG, "closeCamera()");
        // Decoding stops first, then the preview, then the camera is closed.
        decodeLibrary.stopDecoding();
        decodeLibrary.stopCameraPreview();
        decodeLibrary.closeCamera();
    }

    @Override
    public synchronized boolean open(Context context) {
        // Calling open while already open returns true without registering callbacks again or
        // replacing mContext.
        if (isOpen()) {
            LogUtility_qcom.myLogInfo(TAG, "open() 扫描头已经打开!");
            return true;
        }

        LogUtility_qcom.myLogInfo(TAG, "open()!");

        mContext = context;

        // The shared library object is created only once and reused across close and open. If
        // sharedObject throws, the exception is logged and open returns false.
        if (null == mDecodeLibrary) {
            try {
                LogUtility_qcom.myLogInfo(TAG, "DecoderLibrary.sharedObject()");
                mDecodeLibrary = DecoderLibrary.sharedObject(context);

            } catch (Exception ex) {
                LogUtility_qcom.myLogErr(TAG, "getDecoderLibrary ex=" + ex.toString());
                return false;
            }
        }
        // Callbacks are registered on every open, including when the library object is reused from
        // an earlier open.
        mDecodeLibrary.setCallback(new DecodeLibraryCallback());
        mDecodeLibrary.setTimeoutCallback(new TimeoutCallback());
        initConfig(mDecodeLibrary);

        LogUtility_qcom.myLogInfo(TAG, "startCameraPreview()");
        mDecodeLibrary.startCameraPreview();

        // The LED object is fetched once and kept, but init runs on every open. If ScanLedManage
        // returns null, the decoder works without LED feedback.
        if (mScanLed == null)
            mScanLed = ScanLedManage.getInstance().getScanLed();
        if (mScanLed != null)
            mScanLed.init(context);

        setOpen(true);
        return true;
    }

    @Override
    public synchronized void close() {
        LogUtility_qcom.myLogInfo(TAG, "close()!");
        if (mDecodeLibrary != null) {
            stopScanning(mDecodeLibrary);
            closeCamera(mDecodeLibrary);
            LogUtility_qcom.myLogInfo(TAG, "mDecodeLibrary.closeSharedObject()");
            // mDecodeLibrary keeps its reference after closeSharedObject. That is why the null
            // check in open is skipped on the next open.
            mDecodeLibrary.closeSharedObject();
        } else {
            LogUtility_qcom.myLogInfo(TAG, "mDecodeLibrary == null!");
        }

        if (mScanLed != null)
            mScanLed.free();

        // Resetting idle lets the first startScan after a reopen go ahead even if close cut a
        // decode short.
        mIdle.set(true);
        setOpen(false);
    }

    private class DecodeLibraryCallback implements DecoderLibrary.DecoderLibraryCallBack {
        @Override
        public void receivedDecodedData(ArrayList<SymbologyData> symbologyDatas) {
            LogUtility_qcom.myLogDebug(TAG, "receivedDecodedData()");
            // Idle is restored before the caller's callback runs, so that callback can start the
            // next scan right away.
            mIdle.set(true);
            if (mDecodeCallback != null) {
                // The elapsed milliseconds are cast to int. For example, startScan at 1000 and a
                // result at 1350 give a decodeTime of 350.
                int decodeTime = (int) (System.currentTimeMillis() - mStartTime);
                LogUtility_qcom.myLogDebug(TAG, "decodeTime =" + decodeTime);
                // Each decoded symbol in the list triggers its own success callback and
                // LED blink, all with the same decodeTime. An empty or null list
                // becomes a single -2 result.
                if (symbologyDatas != null && symbologyDatas.size() > 0) {
                    for (int i = 0; i < symbologyDatas.size(); i++) {
                        SymbologyData symbologyData = symbologyDatas.get(i);
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(TAG, "decode success symbologyData.getDecodeTime()=" + symbologyData.getDecodeTime());
                            LogUtility_qcom.myLogDebug(TAG, "decode success symbologyData.getByteCount()=" + symbologyData.getByteCount());
                            LogUtility_qcom.myLogDebug(TAG, "decode success symbologyData.getCode()=" + symbologyData.getCode());
                            LogUtility_qcom.myLogDebug(TAG, "decode success symbologyData.getName()=" + symbologyData.getName());
                            LogUtility_qcom.myLogDebug(TAG, "decode success symbologyData.getData()=" + symbologyData.getData());
                        }

                        if (mScanLed != null)
                            mScanLed.blink();
                        // Only the first getByteCount bytes of the returned buffer are kept. The
                        // text is built from those bytes with the platform default charset.
                        byte[] bytes = Arrays.copyOf(symbologyData.getBytes(), symbologyData.getByteCount());
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setBarcodeBytesData(bytes);
                        entity.setBarcodeData(new String(bytes, 0, bytes.length));
                        entity.setDecodeTime(decodeTime);
                        entity.setResultCode(1);
                        entity.setBarcodeSymbology(symbologyData.getCode());
                        mDecodeCallback.onDecodeComplete(entity);

                    }
                } else {
                    LogUtility_qcom.myLogDebug(TAG, "decode fail  symbologyData==null ");
                    mDecodeCallback.onDecodeComplete(new BarcodeEntity(-2, decodeTime));
                }
            } else {
                LogUtility_qcom.myLogDebug(TAG, "scanCallbackListener == null");
            }
        }
    }

    private class TimeoutCallback implements DecoderLibrary.DecodeLibraryTimeoutCallBack {
        @Override
        public void timeoutCallBack() {
            // A timeout frees the decoder for the next startScan and reports code 0 with the
            // elapsed time.
            mIdle.set(true);
            LogUtility_qcom.myLogDebug(TAG, "timeoutCallBack()");
            if (mDecodeCallback != null) {
                int decodeTime = (int) (System.currentTimeMillis() - mStartTime);
                LogUtility_qcom.myLogDebug(TAG, "decodeTime = " + decodeTime);
                mDecodeCallback.onDecodeComplete(new BarcodeEntity(0, decodeTime));

            } else {
                LogUtility_qcom.myLogDebug(TAG, "scanCallbackListener == null");
            }
        }
    }

    @Override
    public synchronized boolean startScan() {
        LogUtility_qcom.myLogDebug(TAG, "startScan()");
        if (mDecodeLibrary != null) {
            // Returns false without touching the library if a scan is already running. It also
            // returns false before the first open, while the library is still null.
            if (mIdle.get()) {
                mIdle.set(false);
                mStartTime = System.currentTimeMillis();
                LogUtility_qcom.myLogDebug(TAG, "mDecodeLibrary.startDecoding()");
                mDecodeLibrary.startDecoding();
                return true;
            } else {
                LogUtility_qcom.myLogDebug(TAG, "isIdle.get()=" + mIdle.get());
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "mDecodeLibrary == null!");
        }
        return false;
    }

    @Override
    public synchronized void stopScan() {
        LogUtility_qcom.myLogDebug(TAG, "stopScan()");
        if (mDecodeLibrary != null) {
            stopScanning(mDecodeLibrary);
        } else {
            LogUtility_qcom.myLogDebug(TAG, "mDecodeLibrary == null!");
        }
        // Idle is set even when no library exists, so the flag always matches a stopped state
        // after this call.
        mIdle.set(true);
    }

    @Override
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback callback) {
        mDecodeCallback = callback;
    }

    @Override
    public void setTimeOut(int seconds) {
        LogUtility_qcom.myLogDebug(TAG, "setTimeOut(timeOut=" + seconds + ")");
        if (mDecodeLibrary != null) {
            // Before the first open the library is null, and the value is only logged, not kept.
            // The timeout therefore has to be set after open.
            mDecodeLibrary.setScanTimeout(seconds);
        } else {
            LogUtility_qcom.myLogDebug(TAG, "mDecodeLibrary == null!");
        }
    }

    /**
     * 激活2d擎亚库
     */
    public void activateLicense(Context context, String key) {
        LogUtility_qcom.myLogDebug(TAG, "activateLicense()");
        // A null or empty key skips DecodeEngine.init.
        if (key != null && key.length() > 0) {
            LogUtility_qcom.myLogDebug(TAG, "DecodeEngine.init()");
            DecodeEngine.init(context, key);
        }
    }

    /**
     * @param codeName 条码类型名称, code字段
     * @param isOn     0-关闭,1-打开
     * @return 返回设置的结果, true表示设置成功, false表示设置失败
     * @brief 设置某个条码开关
     */
    public boolean setCodeTypeOnAndOff(String codeName, int isOn) {
        LogUtility_qcom.myLogDebug(TAG, "setCodeTypeOnAndOff() barcodeType=" + codeName + "  OnOff=" + isOn);
        // Calls the static DecodeEngine directly rather than mDecodeLibrary, so the library null
        // check used elsewhere does not apply here.
        boolean result = DecodeEngine.setCodeTypeOnAndOff(codeName, isOn);
        LogUtility_qcom.myLogDebug(TAG, "setCodeTypeOnAndOff() result=" + result);
        return result;
    }

    /**
     * @return 返回引擎设置的条码列表
     * @brief 获取引擎设置的条码列表
     */
    public SymbologySettingItem[] getCodeTypeList() {
        SymbologySettingItem[] symbologySettingItems = DecodeEngine.GetCodeTypeList();
        // Items are logged only when debug logging is on. The array is returned as received,
        // including null.
        if (symbologySettingItems != null && symbologySettingItems.length > 0) {
            if (LogUtility_qcom.isDebug()) {
                for (int i = 0; i < symbologySettingItems.length; i++) {
                    SymbologySettingItem item = symbologySettingItems[i];
                    LogUtility_qcom.myLogDebug(TAG, "GetCodeTypeList()  " + (i + 1) + "  name=" + item.getName() + "  value=" + item.getValue());
                }
            }
        }

        return symbologySettingItems;
    }

    public void setAE(boolean enable) {
        // Requires open to have created mDecodeLibrary first, because it is dereferenced without a
        // check. The same holds for setTorch.
        mDecodeLibrary.setAE(enable);
    }

    public void setTorch(boolean enable) {
        mDecodeLibrary.setTorch(enable);
    }

}
