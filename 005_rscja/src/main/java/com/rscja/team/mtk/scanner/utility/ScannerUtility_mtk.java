/*
 * Routes the MTK platform's IScanner calls to one of two singleton delegates. The delegate is
 * chosen once, in the private constructor, from the running Android API level. The process-wide
 * instance returned by getScannerInerface keeps that choice in iScanner. Most overrides call
 * setScanner and then pass their arguments unchanged to iScanner. A few UHF and barcode-mode
 * methods skip iScanner and always use the new-action delegate. setScanner70 can move iScanner to
 * the new-action delegate after construction.
 */
package com.rscja.team.mtk.scanner.utility;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

public class ScannerUtility_mtk implements IScanner {
	/**
	 * Created lazily by getScannerInerface and never reassigned afterwards, so the delegate choice
	 * made in the constructor persists for the whole process unless setScanner70 changes it.
	 */
	private static volatile ScannerUtility_mtk scannerInerface;
	
	/**
	 * Both delegates are fetched from their own singletons up front, so setScanner70 and the
	 * newActionUtility-only methods can switch or bypass without building anything.
	 */
	private IScanner oldActionUtility;
	private IScanner newActionUtility;
	/**
	 * The delegate every forwarding method calls; assigned in the constructor and afterwards
	 * changed only by setScanner70.
	 */
	private IScanner iScanner;
	private boolean isFirst=true;
	
	String TAG="DeviceAPI_ScannerUtil";
	/**
	 * Returns at once when the new-action delegate is active; otherwise it only logs and leaves
	 * iScanner untouched, so the following call still goes to the delegate chosen earlier.
	 */
	private void setScanner(Context ctx) {
		if(iScanner==newActionUtility){
			return;
		}
		Log.d(TAG, "iScanner != newActionUtility");
		if(!isFirst)return;
	}
	
	/**
	 * Fetches both delegates before choosing one, because methods such as setUHFMode use
	 * newActionUtility even when oldActionUtility was chosen.
	 */
	private ScannerUtility_mtk() {
		 oldActionUtility = ScannerOldActionUtility_mtk.getScannerInerface();
		 newActionUtility = ScannerNewActionUtility_mtk.getScannerInerface();
		 iScanner=null;
		 // Example: on API level 28 or higher iScanner becomes newActionUtility; on API level 27
		 // it becomes oldActionUtility.
		 if(isNewScanner()){
			 iScanner=newActionUtility;
		 }else{
			 iScanner=oldActionUtility;
		 }
	}

	/**
	 * Double-checked lazy init. The field is volatile, so a second thread never sees a partly
	 * built instance.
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
	 * API level 28 is the threshold; it is read only during construction, so the choice is fixed
	 * for the singleton unless setScanner70 overrides it.
	 */
	private static boolean isNewScanner() {
		return Build.VERSION.SDK_INT >= 28;
	}
	/**
	 * Forces the new-action delegate whatever the API level; afterwards setScanner returns at its
	 * first check and every forwarded call reaches newActionUtility.
	 */
	public void setScanner70() {
		Log.d(TAG, "setScanner70");
		iScanner = newActionUtility;
	}

	@Override
	public void open(Context context) {
		// Like the forwarding overrides below, calls setScanner first and then hands the same
		// arguments to iScanner.
		setScanner(context);
		iScanner.open(context);
	}

	@Override
	public void close(Context context) {
		setScanner(context);
		iScanner.close(context);
	}

	@Override
	public void enableFunction(Context context, int enable) {
		setScanner(context);
		iScanner.enableFunction(context, enable);
	}

	@Override
	public void disableFunction(Context context, int disable) {
		setScanner(context);
		iScanner.disableFunction(context, disable);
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
	public void enablePlaySuccessSound(Context context, boolean on) {
		setScanner(context);
		iScanner.enablePlaySuccessSound(context, on);
	}

	@Override
	public void enablePlayFailureSound(Context context, boolean on) {
		setScanner(context);
		iScanner.enablePlayFailureSound(context, on);
	}

	@Override
	public void enableVibrate(Context context, boolean on) {
		setScanner(context);
		iScanner.enableVibrate(context, on);
	}

	@Override
	public void setOutputMode(Context context, int mode) {
		setScanner(context);
		iScanner.setOutputMode(context, mode);
	}

	@Override
	public void setBarcodeEncodingFormat(Context context, int encodingFormat) {
		setScanner(context);
		iScanner.setBarcodeEncodingFormat(context, encodingFormat);
	}

	@Override
	public void setRFIDEncodingFormat(Context context, int encodingFormat) {
		setScanner(context);
		iScanner.setRFIDEncodingFormat(context, encodingFormat);
	}

	@Override
	public void enableEnter(Context context, boolean on) {
		setScanner(context);
		iScanner.enableEnter(context, on);
	}

	@Override
	public void enableTAB(Context context, boolean on) {
		setScanner(context);
		iScanner.enableTAB(context, on);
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
	public void interceptTrimLeft(Context context, int len) {
		setScanner(context);
		iScanner.interceptTrimLeft(context, len);
	}

	@Override
	public void interceptTrimRight(Context context, int len) {
		setScanner(context);
		iScanner.interceptTrimRight(context, len);
	}

	@Override
	public void setScanOutTime(Context context, int time) {
		setScanner(context);
		iScanner.setScanOutTime(context, time);
	}

	@Override
	public void filterCharacter(Context context, String filterCharacter) {
		setScanner(context);
		iScanner.filterCharacter(context, filterCharacter);
	}

	@Override
	public void setContinuousScanRFID(Context context, boolean on) {
		setScanner(context);
		iScanner.setContinuousScanRFID(context, on);
	}

	@Override
	public void setContinuousScanIntervalTimeRFID(Context context,
			int interval_time) {
		setScanner(context);
		iScanner.setContinuousScanIntervalTimeRFID(context, interval_time);
	}

	@Override
	public void setContinuousScanTimeOutRFID(Context context, int time) {
		setScanner(context);
		iScanner.setContinuousScanTimeOutRFID(context, time);
	}

	@Override
	public void setUHFPower(Context context, int number) {
		setScanner(context);
		iScanner.setUHFPower(context, number);
	}

	@Override
	public void setContinuousScan(Context context, boolean on) {
		setScanner(context);
		iScanner.setContinuousScan(context, on);
	}

	@Override
	public void setContinuousScanIntervalTime(Context context, int interval_time) {
		setScanner(context);
		iScanner.setContinuousScanIntervalTime(context, interval_time);
	}

	@Override
	public void setContinuousScanTimeOut(Context context, int time) {
		setScanner(context);
		iScanner.setContinuousScanTimeOut(context, time);
	}

	@Override
	public ScannerParameterEntity getScannerParameter(Context context) {
		// Returns null without asking either delegate, so callers must handle a null entity.
		return null;
	}

	@Override
	public void resetScan(Context context) {
		setScanner(context);
		iScanner.resetScan(context);
	}

	@Override
	public void setScanKey(Context context, int key, int[] keyCodes) {
		setScanner(context);
		iScanner.setScanKey(context, key, keyCodes);
	}

	@Override
	public void setScanFailureBroadcast(Context context, boolean on) {
		setScanner(context);
		iScanner.setScanFailureBroadcast(context, on);
	}

	@Override
	public void setScanResultBroadcast(Context context, String action,
			String data) {
		setScanner(context);
		iScanner.setScanResultBroadcast(context, action, data);
	}

	@Override
	public void setScanResultBroadcastRFID(Context context, String action, String data) {
		setScanner(context);
		iScanner.setScanResultBroadcastRFID(context, action, data);
	}

	@Override
	public void setGroupSeparator(Context context, boolean on) {
		setScanner(context);
		iScanner.setGroupSeparator(context, on);
	}

	@Override
	public void setReleaseScan(Context context, boolean on) {
		setScanner(context);
		iScanner.setReleaseScan(context, on);
	}

	@Override
	public void setParam_zebra(Context context, int param, int value) {
		setScanner(context);
		iScanner.setParam_zebra(context, param, value);
	}

	@Override
	public int getParam_zebra(Context context, int param) {
		// Unlike setParam_zebra, forwards straight to iScanner without calling setScanner first.
		return iScanner.getParam_zebra(context, param);
	}
	
	@Override
	public void enableAuxiliaryLight(Context context, boolean on) {
		setScanner(context);
		iScanner.enableAuxiliaryLight(context, on);
	}
	
	@Override
	public void enableBarcodeNotRepeat(Context context, boolean enable) {
		setScanner(context);
		iScanner.enableBarcodeNotRepeat(context, enable);
	}

	@Override
	public void setUHFMode(Context context, int mode) {
		// UHF mode, barcode continuous mode, scan-key blocking and UHF working state always go to
		// newActionUtility, even when iScanner holds the old-action delegate below API level 28.
		newActionUtility.setUHFMode(context, mode);
	}

	@Override
	public void setBarcodeContinuousMode(Context context, int mode) {
		newActionUtility.setBarcodeContinuousMode(context, mode);
	}
	
	@Override
	public void enableBlockScankey(Context context, boolean on) {
		newActionUtility.enableBlockScankey(context, on);
	}
	
	@Override
	public boolean isUhfWorking(Context context) {
		return newActionUtility.isUhfWorking(context);
	}
	
	@Override
	public void enableScanOnRelease(Context context, boolean enable) {
	}

	@Override
	public void setVirtualScanButton(Context context, int mode) {

	}

	@Override
	public void getLastDecImage(Context context) {

	}

	@Override
	public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener listener) {

	}
}
