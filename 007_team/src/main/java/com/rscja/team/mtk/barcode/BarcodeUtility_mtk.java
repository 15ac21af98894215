/*
 * Gives the app one shared object that implements IBarcodeUtility by forwarding each setting and
 * scan call to a scanner interface fetched once from ScannerUtility. Calls that carry a null
 * context, or a null module type where one is taken, return without doing anything. The instance
 * methods that reach the scanner are synchronized, so only one runs at a time. Because open holds
 * that lock through its broadcast and wait, every other call on the instance is delayed while it
 * runs. The module type is passed on as the int from getValue, and other arguments go through
 * unchanged.
 */
package com.rscja.team.mtk.barcode;

import android.content.Context;
import android.content.Intent;

import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.interfaces.IBarcodeUtility;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.utility.ScannerUtility;

public class BarcodeUtility_mtk implements IBarcodeUtility {

    /**
     * Fetched once when the class is initialized and never reassigned, so every method works with
     * the same scanner interface.
     */
    private static IScanner iScanner = ScannerUtility.getScannerInerface();
    /**
     * Private so that getInstance is the only way to get an object.
     */
    private BarcodeUtility_mtk() {
    }

    /**
     * Set by the first getInstance call and never cleared.
     */
    private static BarcodeUtility_mtk single = null;


    /**
     * 静态工厂方法
     */
    public static synchronized BarcodeUtility_mtk getInstance() {
        // getInstance is static synchronized, so this whole check runs under the class lock; the
        // first call builds the object and each later call returns that same one.
        if (single == null) {
            synchronized (BarcodeUtility_mtk.class) {
                if (single == null) {
                    single = new BarcodeUtility_mtk();
                }
            }
        }
        return single;
    }

    @Override
    public synchronized void open(Context context, BarcodeUtility.ModuleType type) {
        if (context == null || type == null) return;
        // 先请求键盘助手参数，等待后再启用功能
        Intent intent = new Intent(ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST2);
        // Limits delivery to receivers inside that one package.
        intent.setPackage("com.rscja.scanner");
        context.sendBroadcast(intent);
        try {
            // This blocks the calling thread, and holds the instance lock, for 800 ms on every
            // open. If the thread is interrupted, the wait ends early, the interrupt status is
            // kept and enabling is skipped.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        // Reached only when the full wait finished without interruption.
        iScanner.enableFunction(context, type.getValue());
    }

    @Override
    public synchronized void close(Context context, BarcodeUtility.ModuleType type) {
        if (context == null || type == null) return;
        iScanner.disableFunction(context, type.getValue());
    }


    @Override
    public synchronized void startScan(Context context, BarcodeUtility.ModuleType type) {
        if (context == null || type == null) return;
        iScanner.startScan(context, type.getValue());
    }

    @Override
    public synchronized void stopScan(Context context, BarcodeUtility.ModuleType type) {
        if (context == null || type == null) return;
        iScanner.stopScan(context, type.getValue());
    }

    @Override
    public synchronized void setOutputMode(Context context, int mode) {
        if (context == null) return;
        iScanner.setOutputMode(context, mode);
    }

    @Override
    public synchronized void setScanOutTime(Context context, int second) {
        // No check for zero or negative values happens here.
        if (context == null) return;
        iScanner.setScanOutTime(context, second);
    }

    @Override
    public synchronized void setScanResultBroadcast(Context context, String action, String extra) {
        // Only the context is checked; a null action or extra is still forwarded.
        if (context == null) return;
        iScanner.setScanResultBroadcast(context, action, extra);
    }


    @Override
    public synchronized void openKeyboardHelper(Context context) {
        if (context == null) return;
        iScanner.open(context);
    }

    @Override
    public synchronized void closeKeyboardHelper(Context context) {
        if (context == null) return;
        iScanner.close(context);
    }

    @Override
    public synchronized void enablePlaySuccessSound(Context context, boolean isEnable) {
        if (context == null) return;
        iScanner.enablePlaySuccessSound(context, isEnable);
    }

    @Override
    public synchronized void enablePlayFailureSound(Context context, boolean isEnable) {
        if (context == null) return;
        iScanner.enablePlayFailureSound(context, isEnable);
    }

    @Override
    public synchronized void enableVibrate(Context context, boolean isEnable) {
        if (context == null) return;
        iScanner.enableVibrate(context, isEnable);
    }

    @Override
    public synchronized void enableEnter(Context context, boolean isEnable) {
        if (context == null) return;
        iScanner.enableEnter(context, isEnable);
    }

    @Override
    public synchronized void enableTAB(Context context, boolean isEnable) {
        if (context == null) return;
        iScanner.enableTAB(context, isEnable);
    }

    @Override
    public synchronized void setSuffix(Context context, String suffix) {
        if (context == null) return;
        logD("设置后缀字符 suffix=" + suffix);
        iScanner.setSuffix(context, suffix);
    }

    @Override
    public synchronized void setPrefix(Context context, String prefix) {
        if (context == null) return;
        iScanner.setPrefix(context, prefix);
    }

    @Override
    public synchronized void interceptTrimLeft(Context context, int len) {
        if (context == null) return;
        iScanner.interceptTrimLeft(context, len);
    }

    @Override
    public synchronized void interceptTrimRight(Context context, int len) {
        if (context == null) return;
        iScanner.interceptTrimRight(context, len);
    }

    @Override
    public synchronized void filterCharacter(Context context, String character) {
        if (context == null) return;
        iScanner.filterCharacter(context, character);
    }

    @Override
    public synchronized void setBarcodeEncodingFormat(Context context, int codeID) {
        if (context == null) return;
        iScanner.setBarcodeEncodingFormat(context, codeID);
    }

    @Override
    public synchronized void enableContinuousScan(Context context, boolean enable) {
        if (context == null) return;
        iScanner.setContinuousScan(context, enable);
    }

    @Override
    public synchronized void setContinuousScanIntervalTime(Context context, int intervalTime) {
        if (context == null) return;
        iScanner.setContinuousScanIntervalTime(context, intervalTime);
    }

    @Override
    public synchronized void setContinuousScanTimeOut(Context context, int timeOut) {
        if (context == null) return;
        iScanner.setContinuousScanTimeOut(context, timeOut);
    }

    @Override
    public synchronized void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) return;
        iScanner.setScanFailureBroadcast(context, enable);
    }

    @Override
    public synchronized void setReleaseScan(Context context, boolean enable) {
        if (context == null) return;
        iScanner.setReleaseScan(context, enable);
    }

    @Override
    public synchronized void setParam_zebra(Context context, int group_id, int value) {
        if (context == null) return;
        iScanner.setParam_zebra(context, group_id, value);
    }


    /**
     * The first action is sent only by getKeyboardHelperParam; the second is sent there and by
     * open.
     */
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST2 = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    public synchronized void getKeyboardHelperParam(Context context) {
        if (context == null) return;
        logD("getKeyboardHelperParam=");
        // Both actions are broadcast here without a package, so any receiver for them can get
        // them, whereas open targets only the scanner package.
        context.sendBroadcast(new Intent(ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST));
        context.sendBroadcast(new Intent(ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST2));
    }


    public boolean isPowerOn() {
        // Reports the flag last stored by setPowerOn, or false if it was never set.
        return powerOn;
    }

    protected boolean powerOn = false;

    protected void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public void logD(String msg) {
    }
}
