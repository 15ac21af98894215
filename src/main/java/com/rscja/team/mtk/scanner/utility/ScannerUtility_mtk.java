/*
 * Forwards each scanner request to one of two delegate implementations. The delegate is picked
 * when the single shared instance is built: the new-action delegate on Android 9 (API 28) and
 * later, the old-action delegate before that. Most methods call setScanner and then pass their
 * arguments unchanged to the chosen delegate, so the API-level choice holds unless setScanner70
 * moves calls to the new delegate. The UHF mode, UHF state, barcode continuous mode and scan-key
 * blocking methods skip that choice and always use the new-action delegate. A few methods have
 * empty bodies.
 */
package com.rscja.team.mtk.scanner.utility;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

public class ScannerUtility_mtk implements IScanner {

    String TAG = "DeviceAPI_ScannerUtil";
    /**
     * Lazily created singleton. It is volatile so that a thread reading it outside the lock in
     * getScannerInerface sees a fully constructed object, not a partly initialised one.
     */
    private static volatile ScannerUtility_mtk scannerInerface;
    /**
     * Both delegates are fetched from their own accessors as field initialisers. These run before
     * the constructor body, so the constructor can rely on both being assigned when it chooses
     * between them.
     */
    private IScanner oldActionUtility = ScannerOldActionUtility_mtk.getScannerInerface();
    private IScanner newActionUtility = ScannerNewActionUtility_mtk.getScannerInerface();
    /**
     * The delegate that most forwarding methods use. It is null only until the constructor assigns
     * it, and afterwards changes only through setScanner70.
     */
    private IScanner iScanner = null;

    private boolean isFirst = true;

    /**
     * Picks the delegate once from the API level. For example, a device on API 28 gets
     * newActionUtility and one on API 26 gets oldActionUtility.
     */
    private ScannerUtility_mtk() {
        if (isNewScanner()) {
            iScanner = newActionUtility;
        } else {
            iScanner = oldActionUtility;
        }
    }

    /**
     * Double-checked locking. The unsynchronised null test avoids taking the lock once the
     * instance exists. The second test inside the lock stops two threads that both saw null from
     * building two instances.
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
     * Returns at once when the new delegate is active; otherwise it only logs. It never reassigns
     * iScanner and does not read the context, so the delegate chosen at construction or by
     * setScanner70 stays in force.
     */
    private void setScanner(Context context) {
        if (iScanner == newActionUtility) {
            return;
        }
        Log.d(TAG, "iScanner != newActionUtility");
    }

    /**
     * True when SDK_INT is at least Build.VERSION_CODES.P, which is API 28; every earlier release
     * gives false.
     */
    private static boolean isNewScanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Switches all later forwarded calls to the new-action delegate regardless of API level,
     * including on releases below 28 where the constructor picked the old one.
     */
    public void setScanner70() {
        Log.d(TAG, "setScanner70");
        iScanner = newActionUtility;
    }

    @Override
    public void open(Context context) {
        // The same two steps appear in each forwarding method below: call setScanner, then hand
        // the unchanged arguments to iScanner.
        setScanner(context);
        iScanner.open(context);
    }

    @Override
    public void close(Context context) {
        setScanner(context);
        iScanner.close(context);
    }

    @Override
    public void enableFunction(Context context, int function) {
        setScanner(context);
        iScanner.enableFunction(context, function);
    }

    @Override
    public void disableFunction(Context context, int function) {
        setScanner(context);
        iScanner.disableFunction(context, function);
    }

    @Override
    public void startScan(Context context, int function) {
        setScanner(context);
        iScanner.startScan(context, function);
    }

    @Override
    public void stopScan(Context context, int function) {
        setScanner(context);
        iScanner.stopScan(context, function);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean enable) {
        setScanner(context);
        iScanner.enablePlaySuccessSound(context, enable);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean enable) {
        setScanner(context);
        iScanner.enablePlayFailureSound(context, enable);
    }

    @Override
    public void enableVibrate(Context context, boolean enable) {
        setScanner(context);
        iScanner.enableVibrate(context, enable);
    }

    @Override
    public void setOutputMode(Context context, int outputMode) {
        setScanner(context);
        iScanner.setOutputMode(context, outputMode);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        setScanner(context);
        iScanner.setBarcodeEncodingFormat(context, format);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        setScanner(context);
        iScanner.setRFIDEncodingFormat(context, format);
    }

    @Override
    public void enableEnter(Context context, boolean enable) {
        setScanner(context);
        iScanner.enableEnter(context, enable);
    }

    @Override
    public void enableTAB(Context context, boolean enable) {
        setScanner(context);
        iScanner.enableTAB(context, enable);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        setScanner(context);
        iScanner.setSuffix(context, suffix);
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        setScanner(context);
        iScanner.setPrefix(context, prefix);
    }

    @Override
    public void interceptTrimLeft(Context context, int left) {
        setScanner(context);
        iScanner.interceptTrimLeft(context, left);
    }

    @Override
    public void interceptTrimRight(Context context, int right) {
        setScanner(context);
        iScanner.interceptTrimRight(context, right);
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
    public void setContinuousScanRFID(Context context, boolean isContinue) {
        setScanner(context);
        iScanner.setContinuousScanRFID(context, isContinue);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int time) {
        setScanner(context);
        iScanner.setContinuousScanIntervalTimeRFID(context, time);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeout) {
        setScanner(context);
        iScanner.setContinuousScanTimeOutRFID(context, timeout);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        setScanner(context);
        iScanner.setUHFPower(context, power);
    }

    @Override
    public void setContinuousScan(Context context, boolean enable) {
        setScanner(context);
        iScanner.setContinuousScan(context, enable);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int time) {
        setScanner(context);
        iScanner.setContinuousScanIntervalTime(context, time);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeout) {
        setScanner(context);
        iScanner.setContinuousScanTimeOut(context, timeout);
    }

    @Override
    public void resetScan(Context context) {
        setScanner(context);
        iScanner.resetScan(context);
    }

    /**
     * The key and the keyCode array go to the delegate as they are; no null or length check is
     * made at this level.
     */
    @Override
    public void setScanKey(Context context, int key, int[] keyCode) {
        setScanner(context);
        iScanner.setScanKey(context, key, keyCode);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        setScanner(context);
        iScanner.setScanFailureBroadcast(context, enable);
    }

    /**
     * The result action and extra name pass through untouched; any checking of them is left to the
     * delegate.
     */
    @Override
    public void setScanResultBroadcast(Context context, String action, String extra) {
        setScanner(context);
        iScanner.setScanResultBroadcast(context, action, extra);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String action, String extra) {
        setScanner(context);
        iScanner.setScanResultBroadcastRFID(context, action, extra);
    }

    @Override
    public void setGroupSeparator(Context context, boolean enable) {
        setScanner(context);
        iScanner.setGroupSeparator(context, enable);
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        setScanner(context);
        iScanner.setReleaseScan(context, enable);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        setScanner(context);
        iScanner.enableAuxiliaryLight(context, enable);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        setScanner(context);
        iScanner.enableBarcodeNotRepeat(context, enable);
    }

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        setScanner(context);
        iScanner.setParam_zebra(context,paramId,paramValue);
    }

    /**
     * Unlike the other forwarding methods, this skips setScanner and returns whatever the current
     * delegate reports for paramId.
     */
    @Override
    public int getParam_zebra(Context context, int paramId) {
        return iScanner.getParam_zebra(context,paramId);
    }

    @Override
    public void getLastDecImage(Context context) {
    }

    @Override
    public void setVirtualScanButton(Context context,int keyCode) {
    }

    @Override
    public void setUHFMode(Context context, int mode) {
        // Always goes to the new-action delegate, even when iScanner holds the old one, for
        // example on a device below API 28 that never called setScanner70.
        newActionUtility.setUHFMode(context, mode);
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
        // Bypasses iScanner in the same way as setUHFMode and uses the new-action delegate.
        newActionUtility.setBarcodeContinuousMode(context, mode);
    }

    @Override
    public void setOnUhfWorkStateListener(Context context,OnUhfWorkStateListener listener) {
    }

    @Override
    public void enableBlockScankey(Context context, boolean enable) {
        // Scan-key blocking also goes straight to the new-action delegate, whichever delegate the
        // other calls use.
        newActionUtility.enableBlockScankey(context, enable);
    }

    @Override
    public void enableScanOnRelease(Context context, boolean enable) {
    }

    @Override
    public boolean isUhfWorking(Context context) {
        // The UHF working state is read from the new-action delegate only, so the old delegate is
        // never consulted for it.
        return newActionUtility.isUhfWorking(context);
    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return null;
    }
}
