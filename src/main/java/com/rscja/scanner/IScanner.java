/*
 * Declares the contract a scanner backend fulfils: every operation takes an Android Context, and
 * the int constants give the values callers pass to pick a reader function or a text encoding.
 * Most methods set one option, such as sounds, output prefix and suffix, continuous-scan timing or
 * UHF power, while open, close, startScan and stopScan drive the scanner itself and a few getters
 * read state back.
 */
package com.rscja.scanner;

import android.content.Context;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

public interface IScanner {
	/**
	 * Function ids 0 to 12, one per reader type, taken as the int function argument of
	 * enableFunction and disableFunction.
	 */
	int FUNCTION_1D = 0;
	int FUNCTION_2D_H = 1;
	int FUNCTION_2D = 2;
	int FUNCTION_14443A = 3;
	int FUNCTION_15693 = 4;
	int FUNCTION_LF_ID = 5;
	int FUNCTION_LF_ANIMAL = 6;
	int FUNCTION_LF_HITAG = 7;
	int FUNCTION_LF_HDX = 8;
	int FUNCTION_LF_EM4450 = 9;
	int FUNCTION_LF_HID = 10;
	int FUNCTION_UHF = 11;
	int FUNCTION_LF_NEEDLE = 12;

	/**
	 * Text encoding ids, numbered 0 to 6.
	 */
	int FORMAT_DEFAULT = 0;// Default
	int FORMAT_ASCII = 1;// ASCII
	int FORMAT_GB2312 = 2;// GB2312
	int FORMAT_UTF8 = 3;// UTF-8
	int FORMAT_UNICODE = 4;// Unicode
	int FORMAT_GBK = 5;// GBK
	int FORMAT_GB18030 = 6;// GB18030

	/**
	 * HEX and Decimal reuse the values 5 and 6 of GBK and GB18030, so a format int alone does not
	 * say which of the two was meant; the method that receives it decides.
	 */
	int FORMAT_HEX = 5;// HEX
	int FORMAT_DECIMAL = 6;// Decimal


	void open(Context context);

	void close(Context context);

	void enableFunction(Context context, int function);

	void disableFunction(Context context, int function);

	void startScan(Context context, int index);

	void stopScan(Context context, int waittime);

	void enablePlaySuccessSound(Context context, boolean enable);

	void enablePlayFailureSound(Context context, boolean enable);

	void enableVibrate(Context context, boolean enable);

	void setOutputMode(Context context, int mode);

	void setBarcodeEncodingFormat(Context context, int format);

	void setRFIDEncodingFormat(Context context, int format);

	void enableEnter(Context context, boolean enable);

	void enableTAB(Context context, boolean enable);

	void setSuffix(Context context, String suffix);

	void setPrefix(Context context, String prefix);

	void interceptTrimLeft(Context context, int left);

	void interceptTrimRight(Context context, int right);

	void setScanOutTime(Context context, int time);

	void filterCharacter(Context context, String characters);

	void setContinuousScanRFID(Context context, boolean isContinue);

	void setContinuousScanIntervalTimeRFID(Context context, int time);

	void setContinuousScanTimeOutRFID(Context context, int timeout);

	void setUHFPower(Context context, int power);

	void setContinuousScan(Context context, boolean enable);

	void setContinuousScanIntervalTime(Context context, int time);

	void setContinuousScanTimeOut(Context context, int timeout);

	ScannerParameterEntity getScannerParameter(Context context);

	void resetScan(Context context);

	/**
	 * keyCode is an array, so several key codes can be given for one key in a single call.
	 */
	void setScanKey(Context context, int key, int[] keyCode);

	void setScanFailureBroadcast(Context context, boolean enable);

	void setScanResultBroadcast(Context context, String action, String extra);

	void setScanResultBroadcastRFID(Context context, String action,
			String extra);

	void setGroupSeparator(Context context, boolean enable);

	void setReleaseScan(Context context, boolean enable);

	void enableAuxiliaryLight(Context context, boolean enable);

	void enableBarcodeNotRepeat(Context context, boolean enable);

	/**
	 * Writes one numeric parameter by id; getParam_zebra reads the int value of a parameter back
	 * by the same id.
	 */
	void setParam_zebra(Context context, int paramId, int paramValue);

	int getParam_zebra(Context context, int paramId);

	void setUHFMode(Context context, int mode);

	void setBarcodeContinuousMode(Context context, int mode);

	void enableBlockScankey(Context context, boolean enable);

	boolean isUhfWorking(Context context);

	/**
	 * Registers a callback for UHF work-state changes, while isUhfWorking gives the current state
	 * on demand.
	 */
	void setOnUhfWorkStateListener(Context context,
			OnUhfWorkStateListener onUhfWorkStateListener);

	void getLastDecImage(Context context);

	void enableScanOnRelease(Context context, boolean enable);

	public void setVirtualScanButton(Context context, int scanButton);

}
