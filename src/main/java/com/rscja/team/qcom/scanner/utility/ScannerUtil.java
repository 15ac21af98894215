/*
 * Exposes one IScanner facade that forwards scanner settings to one of two broadcast-based
 * delegates. The choice is made at construction: API level 28 or above picks newScanner, otherwise
 * legacyScanner. While the legacy delegate is selected, each checked call first runs checkVersion,
 * which reads the scanner app's version from system settings once and switches to newScanner when
 * its major version is 7 or more. The calls from getParam_zebra on go to newScanner without that
 * check.
 */
package com.rscja.team.qcom.scanner.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

public class ScannerUtil implements IScanner {

    /**
     * Lazily created by getInstance; volatile so that the double-checked lock there publishes a
     * fully built object.
     */
    public static volatile ScannerUtil instance = null;

    public String tag = "DeviceAPI_ScannerUtil";

    /**
     * The field initializers for legacyScanner and newScanner run before this body even though
     * they are declared below, so both are already set when one is chosen here; the scanner = null
     * initializer also runs first and is overwritten.
     */
    public ScannerUtil(){
        if(isApi28OrAbove()){
            scanner = newScanner;
        }else {
            scanner = legacyScanner;
        }
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once an instance exists,
     * and the second test inside the lock keeps two racing threads from each building one.
     */
    public static ScannerUtil getInstance(){
        if(instance == null){
            synchronized (ScannerUtil.class){
                if (instance == null){
                    instance = new ScannerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Both delegates are fetched when ScannerUtil is constructed, whichever one is later selected.
     */
    public IScanner legacyScanner = ScannerBroadcaster.getInstance();
    public IScanner newScanner = BroadcastScanner.getInstance();
    /**
     * The delegate that every checked call forwards to; it only ever moves from legacyScanner to
     * newScanner, through setScanner70.
     */
    public IScanner scanner =  null;

    /**
     * Cleared after the first version check that had a Context, so the settings lookup runs at
     * most once per instance.
     */
    public boolean needVersionCheck = true;

    public final void checkVersion(Context context){
        // Once newScanner is selected there is nothing left to decide, which also covers every
        // device at API 28 or above.
        if(scanner == newScanner){
            return;
        }

        Log.d(tag,"iScanner != newActionUtility");

        if(!needVersionCheck){
            return;
        }

        // With a null context needVersionCheck stays true, and the lookup is retried on the next
        // call.
        if(context != null){
            try {
                String ver = Settings.System.getString(context.getContentResolver(), "Scanner_versionName");
                // The version code is only logged; the decision below uses the version name alone.
                int code = Settings.System.getInt(context.getContentResolver(), "Scanner_versionCode", 0);
                Log.d(tag, "strName=" + ver + " code=" + code);
                if (ver != null) {
                    // Only the part before the first dot counts: "7.1.3" gives 7 and switches,
                    // while "6.9" gives 6 and keeps the legacy delegate. A name without a dot, or
                    // one that is just ".", is ignored.
                    if (ver.contains(".") && ver.length() >= 2) {
                        int sysVersion = Integer.parseInt(ver.split("\\.")[0]);
                        if (sysVersion >= 7) {
                            setScanner70();
                        }
                    }
                }
            } catch (Exception ex) {
                // A name such as ".5" or "v7.0" makes parseInt throw. The exception is logged here
                // and the check is still marked done, so the legacy delegate stays for this
                // instance.
                Log.d(tag,"setScanner ex="+ex.toString());
            }
            needVersionCheck = false;
        }
    }

    /**
     * Compares the running device's SDK_INT with 28.
     */
    public static boolean isApi28OrAbove() {
        return Build.VERSION.SDK_INT >= 28 ? true : false;
    }

    /**
     * Switches all later checked calls to newScanner; nothing switches back.
     */
    public void setScanner70(){
        Log.d(tag,"setScanner70");
        scanner = newScanner;
    }

    /**
     * Every method from here through setParam_zebra follows one pattern: run checkVersion with the
     * caller's context, then pass the arguments unchanged to the current delegate. The first call
     * with a non-null context can therefore change which delegate receives that same call.
     */
    @Override
    public void open(Context context) {
        checkVersion(context);
        scanner.open(context);
    }

    @Override
    public void close(Context context) {
        checkVersion(context);
        scanner.close(context);
    }

    @Override
    public void enableFunction(Context context, int function) {
        checkVersion(context);
        scanner.enableFunction(context, function);
    }

    @Override
    public void disableFunction(Context context, int function) {
        checkVersion(context);
        scanner.disableFunction(context, function);
    }

    @Override
    public void startScan(Context context, int function) {
        checkVersion(context);
        scanner.startScan(context, function);
    }

    @Override
    public void stopScan(Context context, int function) {
        checkVersion(context);
        scanner.stopScan(context, function);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean enable) {
        checkVersion(context);
        scanner.enablePlaySuccessSound(context, enable);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean enable) {
        checkVersion(context);
        scanner.enablePlayFailureSound(context, enable);
    }

    @Override
    public void enableVibrate(Context context, boolean vibrate) {
        checkVersion(context);
        scanner.enableVibrate(context, vibrate);
    }

    @Override
    public void setOutputMode(Context context, int mode) {
        checkVersion(context);
        scanner.setOutputMode(context, mode);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        checkVersion(context);
        scanner.setBarcodeEncodingFormat(context, format);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        checkVersion(context);
        scanner.setRFIDEncodingFormat(context, format);
    }

    @Override
    public void enableEnter(Context context, boolean enter) {
        checkVersion(context);
        scanner.enableEnter(context, enter);
    }

    @Override
    public void enableTAB(Context context, boolean tab) {
        checkVersion(context);
        scanner.enableTAB(context, tab);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        checkVersion(context);
        scanner.setSuffix(context, suffix);
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        checkVersion(context);
        scanner.setPrefix(context, prefix);
    }

    @Override
    public void interceptTrimLeft(Context context, int left) {
        checkVersion(context);
        scanner.interceptTrimLeft(context, left);
    }

    @Override
    public void interceptTrimRight(Context context, int right) {
        checkVersion(context);
        scanner.interceptTrimRight(context, right);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        checkVersion(context);
        scanner.setScanOutTime(context, time);
    }

    @Override
    public void filterCharacter(Context context, String characters) {
        checkVersion(context);
        scanner.filterCharacter(context, characters);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean isContinue) {
        checkVersion(context);
        scanner.setContinuousScanRFID(context, isContinue);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int intervaltime) {
        checkVersion(context);
        scanner.setContinuousScanIntervalTimeRFID(context, intervaltime);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int timeout) {
        checkVersion(context);
        scanner.setContinuousScanTimeOutRFID(context, timeout);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        checkVersion(context);
        scanner.setUHFPower(context, power);
    }

    @Override
    public void setContinuousScan(Context context, boolean enable) {
        checkVersion(context);
        scanner.setContinuousScan(context, enable);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int intervaltime) {
        checkVersion(context);
        scanner.setContinuousScanIntervalTime(context, intervaltime);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeout) {
        checkVersion(context);
        scanner.setContinuousScanTimeOut(context, timeout);
    }

    @Override
    public void resetScan(Context context) {
        checkVersion(context);
        scanner.resetScan(context);
    }

    @Override
    public void setScanKey(Context context, int key, int[] keyCode) {
        checkVersion(context);
        scanner.setScanKey(context, key, keyCode);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        checkVersion(context);
        scanner.setScanFailureBroadcast(context, enable);
    }

    @Override
    public void setScanResultBroadcast(Context context, String action, String extra) {
        checkVersion(context);
        scanner.setScanResultBroadcast(context, action, extra);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String action, String extra) {
        checkVersion(context);
        scanner.setScanResultBroadcastRFID(context, action, extra);
    }

    @Override
    public void setGroupSeparator(Context context, boolean enable) {
        checkVersion(context);
        scanner.setGroupSeparator(context, enable);
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        checkVersion(context);
        scanner.setReleaseScan(context, enable);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enable) {
        checkVersion(context);
        scanner.enableAuxiliaryLight(context, enable);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean enable) {
        checkVersion(context);
        scanner.enableBarcodeNotRepeat(context, enable);
    }

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        checkVersion(context);
        scanner.setParam_zebra(context, paramId, paramValue);
    }

    /**
     * From here on, calls go straight to newScanner without checkVersion, so they reach it even
     * while legacyScanner is the selected delegate.
     */
    @Override
    public int getParam_zebra(Context context, int paramId) {
        return newScanner.getParam_zebra(context, paramId);
    }

    @Override
    public void setUHFMode(Context context, int mode) {
        newScanner.setUHFMode(context, mode);
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
        newScanner.setBarcodeContinuousMode(context, mode);
    }

    @Override
    public void enableBlockScankey(Context context, boolean enable) {
        newScanner.enableBlockScankey(context, enable);
    }

    @Override
    public boolean isUhfWorking(Context context) {
        return newScanner.isUhfWorking(context);
    }

    @Override
    public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener listener) {
        newScanner.setOnUhfWorkStateListener(context, listener);
    }

    @Override
    public void getLastDecImage(Context context) {
        newScanner.getLastDecImage(context);
    }

    @Override
    public void enableScanOnRelease(Context context, boolean enable) {
        newScanner.enableScanOnRelease(context, enable);
    }

    @Override
    public void setVirtualScanButton(Context context, int scanButton) {
        newScanner.setVirtualScanButton(context, scanButton);
    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return newScanner.getScannerParameter(context);
    }
}
