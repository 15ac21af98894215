/*
 * Passes barcode-scanner commands and settings to a shared IScanner taken from ScannerUtility,
 * with one method per operation. Each instance method is synchronized on the single instance, so
 * calls from different threads reach the scanner one at a time. Each method does nothing when its
 * Context is null. The module-specific calls also skip a null module type, and they pass the
 * enum's getValue() number down rather than the enum itself.
 */
package com.rscja.team.qcom.barcode;

import android.content.Context;

import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.interfaces.IBarcodeUtility;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.utility.ScannerUtility;

public class QcomBarcodeUtility implements IBarcodeUtility {
    public static QcomBarcodeUtility instance = null;
    /**
     * Resolved once, when the class is first loaded, and shared by every method below; nothing
     * here replaces it afterwards.
     */
    public static  IScanner scanner = ScannerUtility.getScannerInerface();

    /**
     * Creates the instance on the first call and returns that same object from then on; the
     * method's class-level lock keeps two threads from each creating one.
     */
    public synchronized static QcomBarcodeUtility getInstance() {
        if (instance == null) {
            synchronized (QcomBarcodeUtility.class) {
                if (instance == null) {
                    instance = new QcomBarcodeUtility();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void open(Context context, BarcodeUtility.ModuleType moduleType) {
        // Both arguments are needed because the module type's numeric value selects which scanner
        // function to enable; a null for either makes the call a silent no-op rather than an
        // exception.
        if (context == null || moduleType == null)
            return;
        scanner.enableFunction(context, moduleType.getValue());
    }

    @Override
    public synchronized void close(Context context, BarcodeUtility.ModuleType moduleType) {
        if (context == null || moduleType == null)
            return;
        scanner.disableFunction(context, moduleType.getValue());
    }

    @Override
    public synchronized void startScan(Context context, BarcodeUtility.ModuleType moduleType) {
        if (context == null || moduleType == null)
            return;
        scanner.startScan(context, moduleType.getValue());
    }

    @Override
    public synchronized void stopScan(Context context, BarcodeUtility.ModuleType moduleType) {
        if (context == null || moduleType == null)
            return;
        scanner.stopScan(context, moduleType.getValue());
    }
    @Override
    public synchronized void setOutputMode(Context context, int mode) {
        // No range check is made here; the mode number goes to the scanner exactly as given.
        if (context == null)
            return;
        scanner.setOutputMode(context, mode);
    }

    @Override
    public synchronized void setScanOutTime(Context context, int time)
    {
        // The time value is not validated at this level; only the context is checked before
        // forwarding.
        if (context == null)
            return;
        scanner.setScanOutTime(context,time);
    }

    @Override
    public synchronized void setScanResultBroadcast(Context context,String action, String extraName)
    {
        // action and extraName are not null-checked here; only the context guards the call.
        if (context == null)
            return;
        scanner.setScanResultBroadcast(context,action, extraName);
    }

    @Override
    public synchronized void openKeyboardHelper(Context context)
    {
        if (context == null)
            return;
        // The keyboard-helper pair maps onto the scanner's general open and close, unlike open and
        // close above, which enable or disable a single module function by its number.
        scanner.open(context);
    }

    @Override
    public synchronized void closeKeyboardHelper(Context context)
    {
        if (context == null)
            return;
        scanner.close(context);
    }

    @Override
    public synchronized void enablePlaySuccessSound(Context context, boolean enable)
    {
        if (context == null)
            return;
        scanner.enablePlaySuccessSound(context,enable);
    }

    @Override
    public synchronized void enablePlayFailureSound(Context context, boolean enable){
        if (context == null)
            return;
        scanner.enablePlayFailureSound(context,enable);
    }

    @Override
    public synchronized void enableVibrate(Context context, boolean enable){
        if (context == null)
            return;
        scanner.enableVibrate(context,enable);
    }


    @Override
    public synchronized void enableEnter(Context context, boolean enable){
        if (context == null)
            return;
        scanner.enableEnter(context,enable);
    }

    @Override
    public synchronized void enableTAB(Context context, boolean enable){
        if (context == null)
            return;
        scanner.enableTAB(context,enable);
    }

    @Override
    public synchronized void setSuffix(Context context, String suffix)
    {
        if (context == null)
            return;
        scanner.setSuffix(context,suffix);
    }

    @Override
    public synchronized void setPrefix(Context context, String prefix)
    {
        if (context == null)
            return;
        scanner.setPrefix(context,prefix);
    }

    @Override
    public synchronized void interceptTrimLeft(Context context, int num)
    {
        if (context == null)
            return;
        scanner.interceptTrimLeft(context,num);
    }

    @Override
    public synchronized void interceptTrimRight(Context context, int num)
    {
        if (context == null)
            return;
        scanner.interceptTrimRight(context,num);
    }

    @Override
    public synchronized void filterCharacter(Context context, String characters){
        if (context == null)
            return;
        scanner.filterCharacter(context,characters);
    }

    @Override
    public synchronized void setBarcodeEncodingFormat(Context context, int index)
    {
        if (context == null)
            return;
        scanner.setBarcodeEncodingFormat(context,index);
    }

    @Override
    public synchronized void enableContinuousScan(Context context,boolean enable)
    {
        // The enable flag is forwarded to the scanner's setContinuousScan setter unchanged.
        if (context == null)
            return;
        scanner.setContinuousScan(context,enable);
    }

    @Override
    public synchronized void setContinuousScanIntervalTime(Context context,int intervalTime)
    {
        if (context == null)
            return;
        scanner.setContinuousScanIntervalTime(context,intervalTime);
    }

    @Override
    public synchronized void setContinuousScanTimeOut(Context context,int timeOut)
    {
        if (context == null)
            return;
        scanner.setContinuousScanTimeOut(context,timeOut);
    }

    @Override
    public synchronized void setScanFailureBroadcast(Context context,boolean enable)
    {
        if (context == null)
            return;
        scanner.setScanFailureBroadcast(context,enable);
    }

    @Override
    public synchronized void setReleaseScan(Context context,boolean enable)
    {
        if (context == null)
            return;
        scanner.setReleaseScan(context,enable);
    }

    @Override
    public synchronized void setParam_zebra(Context context,int paramId,int paramValue)
    {
        // paramId and paramValue go through as raw numbers, and this method gives no sign of
        // whether the scanner accepted them.
        if (context == null)
            return;
        scanner.setParam_zebra(context,paramId,paramValue);
    }
}
