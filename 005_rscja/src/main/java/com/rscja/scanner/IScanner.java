/*
 * Declares the control surface for a scanner: every operation takes an Android Context, and
 * integer constants name the readers that enableFunction and disableFunction switch and the text
 * encodings passed to the format setters. The setters cover feedback (sound, vibration), output
 * shaping (prefix, suffix, trims, filter, Enter, TAB), continuous-scan timing, key mapping and
 * result broadcasts, while a few query methods read state back.
 */
package com.rscja.scanner;

import android.content.Context;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

public interface IScanner {
	/**
	 * With FUNCTION_UHF, declared on its own below, supplying 11, the function codes run from 0 to
	 * 12 without gaps. enableFunction and disableFunction receive only the int, so each code must
	 * stay unique to be told apart.
	 */
	int FUNCTION_1D = 0, FUNCTION_2D_H = 1, FUNCTION_2D = 2, FUNCTION_14443A = 3,
			FUNCTION_15693 = 4, FUNCTION_LF_ID = 5, FUNCTION_LF_ANIMAL = 6,
			FUNCTION_LF_HITAG = 7, FUNCTION_LF_HDX = 8, FUNCTION_LF_EM4450 = 9,
			FUNCTION_LF_HID = 10, FUNCTION_LF_NEEDLE = 12;

	int FUNCTION_UHF = 11;

	/**
	 * Text encodings numbered 0 to 6, with FORMAT_DEFAULT as 0.
	 */
	int FORMAT_DEFAULT = 0, FORMAT_ASCII = 1, FORMAT_GB2312 = 2, FORMAT_UTF8 = 3,
			FORMAT_UNICODE = 4, FORMAT_GBK = 5, FORMAT_GB18030 = 6;

	/**
	 * These reuse 5 and 6, the values of FORMAT_GBK and FORMAT_GB18030, so an int of 5 or 6 does
	 * not by itself say which of the two meanings was meant.
	 */
	int FORMAT_HEX = 5, FORMAT_DECIMAL = 6;

	void open(Context context);

	void close(Context context);

	void enableFunction(Context context, int function);

	void disableFunction(Context context, int function);

	void startScan(Context context, int seconds);

	void stopScan(Context context, int type);

	void enablePlaySuccessSound(Context context, boolean playSound);

	void enablePlayFailureSound(Context context, boolean playSound);

	void enableVibrate(Context context, boolean playSound);

	void setOutputMode(Context context, int mode);

	void setBarcodeEncodingFormat(Context context, int format);

	void setRFIDEncodingFormat(Context context, int format);

	void enableEnter(Context context, boolean enable);

	void enableTAB(Context context, boolean enable);

	void setSuffix(Context context, String suffix);

	void setPrefix(Context context, String prefix);

	void interceptTrimLeft(Context context, int len);

	void interceptTrimRight(Context context, int len);

	void setScanOutTime(Context context, int seconds);

	void filterCharacter(Context context, String filterString);

	void setContinuousScanRFID(Context context, boolean enable);

	void setContinuousScanIntervalTimeRFID(Context context, int ms);

	void setContinuousScanTimeOutRFID(Context context, int seconds);

	void setUHFPower(Context context, int power);

	void setContinuousScan(Context context, boolean enable);

	void setContinuousScanIntervalTime(Context context, int ms);

	void setContinuousScanTimeOut(Context context, int seconds);

	public void resetScan(Context context);

	/**
	 * keyCode is an array, so several keys are given in one call together with a single mode
	 * value.
	 */
	void setScanKey(Context context, int mode, int keyCode[]);

	void setScanFailureBroadcast(Context context, boolean enable);

	void setScanResultBroadcast(Context context, String action, String name);

	void setScanResultBroadcastRFID(Context context, String action, String name);

	void setGroupSeparator(Context context, boolean enable);

	void setReleaseScan(Context context, boolean releaseScan);
	/**
	 *@param enable
	 *设置辅助瞄准灯；true以后为打开状态；false为关闭状态
	 *
	 * */
	void enableAuxiliaryLight(Context context, boolean enable);

	void enableBarcodeNotRepeat(Context context, boolean enable);

	/**
	 * Pairs with getParam_zebra: both address a setting by the same int code, and this one writes
	 * param to it.
	 */
	void setParam_zebra(Context context, int code, int param);

	int getParam_zebra(Context context, int code);

	/*
	 * value:0: single interaction mode; > 1: continuous interaction modes and stop inventory
	 * time interval (ms).
	 */
	void setUHFMode(Context context, int value);

	/**
	 * 0: single scan mode; >= 1: continuous scan modes and stop scan time
	 * interval (ms). suggested: 3000
	 * @param context
	 * @param delayTime - 0: single scan mode; >= 1: continuous scan modes and
	 *                  stop scan time
	 *                  interval (ms). suggested: 3000 
	 */
	void setBarcodeContinuousMode(Context context, int delayTime);

	/**
	 * 
	 * parameter - true: Enable blocked key scan code mode;
	 *             False: Blocking key scan code mode is prohibited.
	 */
	void enableBlockScankey(Context context, boolean enable);

	boolean isUhfWorking(Context context);

	void setOnUhfWorkStateListener(Context context,
								   OnUhfWorkStateListener listener);

	void getLastDecImage(Context context);

    void enableScanOnRelease(Context context, boolean enable);

    void setVirtualScanButton(Context context, int visibility);

    /**
     * Together with getParam_zebra and isUhfWorking, one of only three members that return a
     * value; all the others are void.
     */
    ScannerParameterEntity getScannerParameter(Context context);
}
