/*
 * Routes each IScanner call to one of two scanner implementations held as singletons, choosing
 * between them lazily. On Android 9 (API 28) and later the constructor picks scanner70 at once. On
 * older devices each routed call first runs ensureScannerSelected, which can switch to scanner70
 * once after reading the scanner app's version name from system settings. Methods up to
 * setParam_zebra go through that check to activeScanner, while getParam_zebra and every method
 * after it go straight to scanner70. Once scanner70 is active, nothing in this class switches back
 * to defaultScanner.
 */
package com.rscja.team.qcom.scanner;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

public class QcomScannerProvider implements IScanner {
    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private static volatile QcomScannerProvider instance;

    String logTag = "DeviceAPI_ScannerUtil";
    /**
     * Both delegates are fetched when the provider is built, even though only one is the routing
     * target at a time.
     */
    private IScanner defaultScanner = ScannerImpl.getInstance();
    private IScanner scanner70 = ScannerImpl2.getInstance();

    /**
     * The target of the routed calls. It is set in the constructor and later replaced only by
     * useScanner70, so it can move from defaultScanner to scanner70 but never back.
     */
    private IScanner activeScanner = null;

    /**
     * Stays true until a lookup runs with a non-null context. Calls made with a null context leave
     * it set, so a later call with a context retries the lookup.
     */
    private boolean needsVersionCheck = true;

    private QcomScannerProvider() {
        // Build.VERSION_CODES.P is API 28, and on those devices the settings are never consulted
        // because ensureScannerSelected returns at its first line.
        if (isAndroid9OrLater()) {
            activeScanner = scanner70;
        } else {
            activeScanner = defaultScanner;
        }
    }

    public static QcomScannerProvider getInstance() {
        if (instance == null) {
            synchronized (QcomScannerProvider.class) {
                if (instance == null) {
                    instance = new QcomScannerProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Runs before every routed operation. It returns at once if scanner70 is already active or the
     * lookup has already run. Otherwise it reads Scanner_versionName and switches to scanner70
     * when the text before the first dot parses to 7 or more.
     */
    private void ensureScannerSelected(Context context) {
        if (activeScanner == scanner70) return;

        Log.d(logTag, "iScanner != newActionUtility");

        if (!needsVersionCheck) return;
        if (context != null) {
            try {
                String strName = Settings.System.getString(context.getContentResolver(), "Scanner_versionName");
                // versionCode is only logged, and the decision rests on the name alone.
                // Settings.System.getInt returns the default 0 when the setting is absent.
                int versionCode = Settings.System.getInt(context.getContentResolver(), "Scanner_versionCode", 0);
                Log.d(logTag, "strName=" + strName + " code=" + versionCode);
                // For example, "7.1.3" splits into "7", "1" and "3", and 7 >= 7 selects scanner70,
                // while "6.9" keeps the current scanner. ".5" gives an empty first part and "v7.0"
                // a non-digit one, so parseInt throws and control goes to the catch.
                if (strName != null && strName.contains(".") && strName.length() >= 2) {
                    String[] strNames = strName.split("\\.");
                    if (Integer.parseInt(strNames[0]) >= 7) {
                        useScanner70();
                    }
                }
            } catch (Exception ex) {
                // A parse failure is only logged and leaves the current scanner in place.
                Log.d(logTag, "setScanner ex=" + ex.toString());
            }
            // This is set even after an exception, so a bad version name is read once, not again
            // on every call.
            needsVersionCheck = false;
        }
    }

    private static boolean isAndroid9OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Because ensureScannerSelected returns early once scanner70 is active, calling this also ends
     * any further settings lookup.
     */
    public void useScanner70() {
        Log.d(logTag, "setScanner70");
        activeScanner = scanner70;
    }

    @Override
    public void open(Context context) {
        // Every routed method runs the selection check before delegating. Without it, the first
        // call on an older device whose settings ask for scanner70 would still reach
        // defaultScanner.
        ensureScannerSelected(context);
        activeScanner.open(context);
    }

    @Override
    public void close(Context context) {
        ensureScannerSelected(context);
        activeScanner.close(context);
    }

    @Override
    public void enableFunction(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.enableFunction(context, params);
    }

    @Override
    public void disableFunction(Context context, int params1) {
        ensureScannerSelected(context);
        activeScanner.disableFunction(context, params1);
    }

    @Override
    public void startScan(Context context, int params1) {
        ensureScannerSelected(context);
        activeScanner.startScan(context, params1);
    }

    @Override
    public void stopScan(Context context, int params1) {
        ensureScannerSelected(context);
        activeScanner.stopScan(context, params1);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.enablePlaySuccessSound(context, params);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.enablePlayFailureSound(context, params);
    }

    @Override
    public void enableVibrate(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.enableVibrate(context, params);
    }

    @Override
    public void setOutputMode(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.setOutputMode(context, params);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.setBarcodeEncodingFormat(context, params);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.setRFIDEncodingFormat(context, params);
    }

    @Override
    public void enableEnter(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.enableEnter(context, params);
    }

    @Override
    public void enableTAB(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.enableTAB(context, params);
    }

    @Override
    public void setSuffix(Context context, String params) {
        ensureScannerSelected(context);
        activeScanner.setSuffix(context, params);
    }

    @Override
    public void setPrefix(Context context, String params) {
        ensureScannerSelected(context);
        activeScanner.setPrefix(context, params);
    }

    @Override
    public void interceptTrimLeft(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.interceptTrimLeft(context, params);
    }

    @Override
    public void interceptTrimRight(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.interceptTrimRight(context, params);
    }

    @Override
    public void setScanOutTime(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.setScanOutTime(context, params);
    }

    @Override
    public void filterCharacter(Context context, String params) {
        ensureScannerSelected(context);
        activeScanner.filterCharacter(context, params);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.setContinuousScanRFID(context, params);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.setContinuousScanIntervalTimeRFID(context, params);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.setContinuousScanTimeOutRFID(context, params);
    }

    @Override
    public void setUHFPower(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.setUHFPower(context, params);
    }

    @Override
    public void setContinuousScan(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.setContinuousScan(context, params);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.setContinuousScanIntervalTime(context, params);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int params) {
        ensureScannerSelected(context);
        activeScanner.setContinuousScanTimeOut(context, params);
    }

    @Override
    public void resetScan(Context context) {
        ensureScannerSelected(context);
        activeScanner.resetScan(context);
    }

    @Override
    public void setScanKey(Context context, int params1, int[] params2) {
        ensureScannerSelected(context);
        activeScanner.setScanKey(context, params1, params2);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.setScanFailureBroadcast(context, params);
    }

    @Override
    public void setScanResultBroadcast(Context context, String params1, String params2) {
        ensureScannerSelected(context);
        activeScanner.setScanResultBroadcast(context, params1, params2);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String params1, String params2) {
        ensureScannerSelected(context);
        activeScanner.setScanResultBroadcastRFID(context, params1, params2);
    }

    @Override
    public void setGroupSeparator(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.setGroupSeparator(context, params);
    }

    @Override
    public void setReleaseScan(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.setReleaseScan(context, params);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.enableAuxiliaryLight(context, params);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean params) {
        ensureScannerSelected(context);
        activeScanner.enableBarcodeNotRepeat(context, params);
    }

    @Override
    public void setParam_zebra(Context context, int params1, int params2) {
        ensureScannerSelected(context);
        activeScanner.setParam_zebra(context, params1, params2);
    }

    @Override
    public int getParam_zebra(Context context, int params) {
        // From here to the end, each method calls scanner70 directly and skips
        // ensureScannerSelected. These calls reach scanner70 even while defaultScanner is the
        // routing target, and they never trigger the version lookup.
        return scanner70.getParam_zebra(context, params);
    }

    @Override
    public void setUHFMode(Context context, int mode) {
        scanner70.setUHFMode(context, mode);
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int params) {
        scanner70.setBarcodeContinuousMode(context, params);
    }

    @Override
    public void enableBlockScankey(Context context, boolean params) {
        scanner70.enableBlockScankey(context, params);
    }

    @Override
    public boolean isUhfWorking(Context context) {
        return scanner70.isUhfWorking(context);
    }

    @Override
    public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener listener) {
        scanner70.setOnUhfWorkStateListener(context, listener);
    }

    @Override
    public void getLastDecImage(Context context) {
        scanner70.getLastDecImage(context);
    }

    @Override
    public void enableScanOnRelease(Context context, boolean params) {
        scanner70.enableScanOnRelease(context, params);
    }

    @Override
    public void setVirtualScanButton(Context context, int params) {
        scanner70.setVirtualScanButton(context, params);
    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return scanner70.getScannerParameter(context);
    }
}
