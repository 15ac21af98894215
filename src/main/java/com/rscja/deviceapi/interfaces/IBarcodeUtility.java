/*
 * Controls the keyboard helper's barcode settings, and every method takes an Android Context.
 * open, close, startScan and stopScan also take the module type they act on. Apart from
 * openKeyboardHelper and closeKeyboardHelper, the rest each take one setting: output mode, prefix
 * and suffix, trimming, filtering, sounds, vibration, continuous scan, timeouts and broadcasts.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.barcode.BarcodeUtility.ModuleType;

/**
 * Barcode settings of the keyboard helper (the scanner service), for one module type.
 */
public interface IBarcodeUtility {

    void close(Context context, ModuleType type);

    void closeKeyboardHelper(Context context);

    void enableContinuousScan(Context context, boolean enable);

    void enableEnter(Context context, boolean enable);

    void enablePlayFailureSound(Context context, boolean enable);

    void enablePlaySuccessSound(Context context, boolean enable);

    void enableTAB(Context context, boolean enable);

    void enableVibrate(Context context, boolean enable);

    void filterCharacter(Context context, String characters);

    void interceptTrimLeft(Context context, int num);

    void interceptTrimRight(Context context, int num);

    void open(Context context, ModuleType type);

    void openKeyboardHelper(Context context);

    void setBarcodeEncodingFormat(Context context, int type);

    void setContinuousScanIntervalTime(Context context, int intervalTime);

    void setContinuousScanTimeOut(Context context, int timeOut);

    void setOutputMode(Context context, int mode);

    /**
     * Passes a raw parameter id and value pair instead of a named setting.
     */
    void setParam_zebra(Context context, int paramId, int paramValue);

    void setPrefix(Context context, String prefix);

    void setReleaseScan(Context context, boolean enable);

    void setScanFailureBroadcast(Context context, boolean enable);

    void setScanOutTime(Context context, int time);

    /**
     * Takes two strings, an action and an extra, where the other setters take a single value.
     */
    void setScanResultBroadcast(Context context, String action, String extra);

    void setSuffix(Context context, String suffix);

    void startScan(Context context, ModuleType type);

    void stopScan(Context context, ModuleType type);

}
