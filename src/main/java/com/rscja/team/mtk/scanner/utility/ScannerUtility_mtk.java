package com.rscja.team.mtk.scanner.utility;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

/**
 * Facade over two IScanner delegates. Most calls forward to iScanner, which is chosen once at
 * construction. The UHF-mode, continuous-mode, block-key and UHF-working calls always go to the
 * new-action delegate.
 */
public class ScannerUtility_mtk implements IScanner {

    String TAG = "DeviceAPI_ScannerUtil";
    private static volatile ScannerUtility_mtk scannerInerface;
    /**
     * Field initializers run before the constructor body, so both delegates exist when the
     * constructor picks one and when setScanner compares against newActionUtility.
     */
    private IScanner oldActionUtility = ScannerOldActionUtility_mtk.getScannerInerface();
    private IScanner newActionUtility = ScannerNewActionUtility_mtk.getScannerInerface();
    private IScanner iScanner = null;

    private boolean isFirst = true;

    /**
     * Android 9 (API 28) and later get the new-action delegate, and earlier releases get the old
     * one. The choice holds unless setScanner70 is called.
     */
    private ScannerUtility_mtk() {
        if (isNewScanner()) {
            iScanner = newActionUtility;
        } else {
            iScanner = oldActionUtility;
        }
    }

    /**
     * Lazily creates the single shared instance. The second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static ScannerUtility_mtk getScannerInerface() {
        if (scannerInerface == null) {
            synchronized (ScannerUtility_mtk.class) {
                if (scannerInerface == null) {
                    scannerInerface = new ScannerUtility_mtk();
                }
            }
        }
        return scannerInerface;
    }

    /**
     * Never switches the delegate. It only logs when the old-action delegate is active, and the
     * context is not read.
     */
    private void setScanner(Context context) {
        if (iScanner == newActionUtility) {
            return;
        }
        Log.d(TAG, "iScanner != newActionUtility");
    }

    /**
     * True for SDK_INT 28 and above (for example 28 or 33), and false for 27 and below.
     */
    private static boolean isNewScanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forces the new-action delegate for every later forwarded call, whatever the SDK level. No
     * method switches back.
     */
    public void setScanner70() {
        Log.d(TAG, "setScanner70");
        iScanner = newActionUtility;
    }

    @Override
    public void open(Context context) {
        setScanner(context);
        iScanner.open(context);
    }

    @Override
    public void close(Context context) {
        setScanner(context);
        iScanner.close(context);
    }

    @Override
    public void enableFunction(Context context, int scanType) {
        setScanner(context);
        iScanner.enableFunction(context, scanType);
    }

    @Override
    public void disableFunction(Context context, int scanType) {
        setScanner(context);
        iScanner.disableFunction(context, scanType);
    }

    @Override
    public void startScan(Context context, int scanType) {
        setScanner(context);
        iScanner.startScan(context, scanType);
    }

    @Override
    public void stopScan(Context context, int scanType) {
        setScanner(context);
        iScanner.stopScan(context, scanType);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean state) {
        setScanner(context);
        iScanner.enablePlaySuccessSound(context, state);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean state) {
        setScanner(context);
        iScanner.enablePlayFailureSound(context, state);
    }

    @Override
    public void enableVibrate(Context context, boolean state) {
        setScanner(context);
        iScanner.enableVibrate(context, state);
    }

    @Override
    public void setOutputMode(Context context, int outputMode) {
        setScanner(context);
        iScanner.setOutputMode(context, outputMode);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int code) {
        setScanner(context);
        iScanner.setBarcodeEncodingFormat(context, code);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int code) {
        setScanner(context);
        iScanner.setRFIDEncodingFormat(context, code);
    }

    @Override
    public void enableEnter(Context context, boolean state) {
        setScanner(context);
        iScanner.enableEnter(context, state);
    }

    @Override
    public void enableTAB(Context context, boolean state) {
        setScanner(context);
        iScanner.enableTAB(context, state);
    }

    @Override
    public void setSuffix(Context context, String key) {
        setScanner(context);
        iScanner.setSuffix(context, key);
    }

    @Override
    public void setPrefix(Context context, String key) {
        setScanner(context);
        iScanner.setPrefix(context, key);
    }

    @Override
    public void interceptTrimLeft(Context context, int index) {
        setScanner(context);
        iScanner.interceptTrimLeft(context, index);
    }

    @Override
    public void interceptTrimRight(Context context, int index) {
        setScanner(context);
        iScanner.interceptTrimRight(context, index);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        setScanner(context);
        iScanner.setScanOutTime(context, time);
    }

    @Override
    public void filterCharacter(Context context, String characters) {
        setScanner(context);
        iScanner.filterCharacter(context, characters);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean mode) {
        setScanner(context);
        iScanner.setContinuousScanRFID(context, mode);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int time) {
        setScanner(context);
        iScanner.setContinuousScanIntervalTimeRFID(context, time);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int time) {
        setScanner(context);
        iScanner.setContinuousScanTimeOutRFID(context, time);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        setScanner(context);
        iScanner.setUHFPower(context, power);
    }

    @Override
    public void setContinuousScan(Context context, boolean mode) {
        setScanner(context);
        iScanner.setContinuousScan(context, mode);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int time) {
        setScanner(context);
        iScanner.setContinuousScanIntervalTime(context, time);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int time) {
        setScanner(context);
        iScanner.setContinuousScanTimeOut(context, time);
    }

    @Override
    public void resetScan(Context context) {
        setScanner(context);
        iScanner.resetScan(context);
    }

    @Override
    public void setScanKey(Context context, int first, int[] scanKey) {
        setScanner(context);
        iScanner.setScanKey(context, first, scanKey);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean isEnable) {
        setScanner(context);
        iScanner.setScanFailureBroadcast(context, isEnable);
    }

    @Override
    public void setScanResultBroadcast(Context context, String action, String key) {
        setScanner(context);
        iScanner.setScanResultBroadcast(context, action, key);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String action, String key) {
        setScanner(context);
        iScanner.setScanResultBroadcastRFID(context, action, key);
    }

    @Override
    public void setGroupSeparator(Context context, boolean state) {
        setScanner(context);
        iScanner.setGroupSeparator(context, state);
    }

    @Override
    public void setReleaseScan(Context context, boolean isRelease) {
        setScanner(context);
        iScanner.setReleaseScan(context, isRelease);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean isReset) {
        setScanner(context);
        iScanner.enableAuxiliaryLight(context, isReset);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        setScanner(context);
        iScanner.enableBarcodeNotRepeat(context, enable);
    }

    @Override
    public void setParam_zebra(Context context, int n, int m) {
        setScanner(context);
        iScanner.setParam_zebra(context,n,m);
    }

    /**
     * Unlike the other forwarded calls, this skips setScanner and reads straight from the current
     * delegate.
     */
    @Override
    public int getParam_zebra(Context context, int n) {
        return iScanner.getParam_zebra(context,n);
    }

    /**
     * Does nothing and reaches no delegate.
     */
    @Override
    public void getLastDecImage(Context context) {
    }

    /**
     * Does nothing. The key code is not forwarded.
     */
    @Override
    public void setVirtualScanButton(Context context,int keyCode) {
    }

    /**
     * Always uses the new-action delegate, even when iScanner holds the old one.
     */
    @Override
    public void setUHFMode(Context context, int mode) {
        newActionUtility.setUHFMode(context, mode);
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
        // As with setUHFMode, this bypasses iScanner.
        newActionUtility.setBarcodeContinuousMode(context, mode);
    }

    /**
     * The listener is dropped, and no delegate receives it.
     */
    @Override
    public void setOnUhfWorkStateListener(Context context,OnUhfWorkStateListener listener) {
    }

    /**
     * Bypasses iScanner and always reaches the new-action delegate.
     */
    @Override
    public void enableBlockScankey(Context context, boolean block) {
        newActionUtility.enableBlockScankey(context, block);
    }

    /**
     * Does nothing. The flag is not forwarded.
     */
    @Override
    public void enableScanOnRelease(Context context, boolean enable) {
    }

    /**
     * Answers from the new-action delegate whatever iScanner holds.
     */
    @Override
    public boolean isUhfWorking(Context context) {
        return newActionUtility.isUhfWorking(context);
    }

    /**
     * Always returns null, so callers must handle a missing entity.
     */
    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return null;
    }
}
