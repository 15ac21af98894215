/*
 * Singleton facade that forwards every IScanner call to a platform backend chosen once, when the
 * instance is first created: the QCOM ScannerUtil or the MTK ScannerUtility_mtk, based on the
 * device team. The facade adds no checks or state of its own beyond the static scanner_pkg name,
 * so argument rules and return values are those of the backend.
 */
package com.rscja.scanner.utility;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;
import com.rscja.team.mtk.scanner.utility.ScannerUtility_mtk;
import com.rscja.team.qcom.scanner.utility.ScannerUtil;

public class ScannerUtility implements IScanner {
	/**
	 * Public static and shared by the whole process; setScannerPackageName replaces it, and since
	 * it is public any code can also assign it directly.
	 */
	public static String scanner_pkg = "com.rscja.scanner";
	/**
	 * volatile so the double-checked locking in getScannerInerface publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile ScannerUtility scannerInerface;
	String TAG="DeviceAPI_ScannerUtil";
	/**
	 * Chosen only in the constructor; for a team other than QCOM or MTK it stays null, so the
	 * forwarding methods need one of those two teams.
	 */
	private IScanner iScanner=null;

	private ScannerUtility() {
		// team 2: qcom, team 1: mtk
		if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
			iScanner = ScannerUtil.getInstance();
		} else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
			iScanner = ScannerUtility_mtk.getScannerInerface();
		}
	}

	/**
	 * Checks once without locking, then again under the class lock, so two threads racing on first
	 * use still create only one instance.
	 */
	public static ScannerUtility getScannerInerface() {
		if (scannerInerface == null) {
			synchronized (ScannerUtility.class) {
				if (scannerInerface == null) {
					scannerInerface = new ScannerUtility();
				}
			}
		}
		return scannerInerface;
	}

	public void setScannerPackageName(String pkg){
		// A null or empty name is ignored and the previous name stays in effect.
		if(pkg == null || pkg.isEmpty()){
			return;
		}
		scanner_pkg = pkg;
	}

	/**
	 * Like every method below, open only forwards to the backend chosen in the constructor; any
	 * required call order, such as open before startScan, is the backend's.
	 */
	public void open(Context ctx){
		iScanner.open(ctx);
	}


	public void close(Context ctx){
		iScanner.close(ctx);
	}


	public void enableFunction(Context ctx,int id){
		iScanner.enableFunction(ctx,id);
	}

	public void disableFunction(Context ctx,int id){
		iScanner.disableFunction(ctx,id);
	}

	public void startScan(Context ctx, int id){
		iScanner.startScan(ctx,id);
	}

	/**
	 * The second argument fills the backend's waittime parameter.
	 */
	public void stopScan(Context ctx, int id){
		iScanner.stopScan(ctx,id);
	}

	public void enablePlaySuccessSound(Context ctx, boolean enable){
		iScanner.enablePlaySuccessSound(ctx,enable);
	}

	public void enablePlayFailureSound(Context ctx, boolean enable){
		iScanner.enablePlayFailureSound(ctx,enable);
	}

	public void enableVibrate(Context ctx, boolean enable){
		iScanner.enableVibrate(ctx,enable);
	}

	public void setOutputMode(Context ctx, int mode){
		iScanner.setOutputMode(ctx,mode);
	}

	public void setBarcodeEncodingFormat(Context ctx, int format){
		iScanner.setBarcodeEncodingFormat(ctx,format);
	}

	public void setRFIDEncodingFormat(Context ctx, int format){
		iScanner.setRFIDEncodingFormat(ctx,format);
	}

	public void enableEnter(Context ctx, boolean enable){
		iScanner.enableEnter(ctx,enable);
	}

	public void enableTAB(Context ctx, boolean enable){
		iScanner.enableTAB(ctx,enable);
	}

	public void setSuffix(Context ctx, String suffix){
		iScanner.setSuffix(ctx,suffix);
	}


	public void setPrefix(Context ctx, String prefix){
		iScanner.setPrefix(ctx,prefix);
	}

	/**
	 * count is passed as the backend's left argument; interceptTrimRight does the same for right.
	 */
	public void interceptTrimLeft(Context ctx, int count){
		iScanner.interceptTrimLeft(ctx,count);
	}

	public void interceptTrimRight(Context ctx, int count){
		iScanner.interceptTrimRight(ctx,count);
	}

	public void setScanOutTime(Context ctx, int time){
		iScanner.setScanOutTime(ctx,time);
	}

	public void filterCharacter(Context ctx, String characters){
		iScanner.filterCharacter(ctx,characters);
	}

	public void setContinuousScanRFID(Context ctx, boolean isContinue){
		iScanner.setContinuousScanRFID(ctx,isContinue);
	}

	public void setContinuousScanIntervalTimeRFID(Context ctx, int intervaltime){
		iScanner.setContinuousScanIntervalTimeRFID(ctx,intervaltime);
	}

	public void setContinuousScanTimeOutRFID(Context ctx, int timeout){
		iScanner.setContinuousScanTimeOutRFID(ctx,timeout);
	}

	public void setUHFPower(Context ctx, int power){
		iScanner.setUHFPower(ctx,power);
	}

	public void setContinuousScan(Context ctx, boolean enable){
		iScanner.setContinuousScan(ctx,enable);
	}

	public void setContinuousScanIntervalTime(Context ctx, int time){
		iScanner.setContinuousScanIntervalTime(ctx,time);
	}

	public void setContinuousScanTimeOut(Context ctx, int timeout){
		iScanner.setContinuousScanTimeOut(ctx,timeout);
	}

	public void resetScan(Context ctx){
		iScanner.resetScan(ctx);
	}

	/**
	 * keyCode goes to the backend as the same array reference, so later changes to the caller's
	 * array are visible to it.
	 */
	public void setScanKey(Context ctx,  int key,int[] keyCode){
		iScanner.setScanKey(ctx,key,keyCode);
	}

	public void setScanFailureBroadcast(Context ctx, boolean enable){
		iScanner.setScanFailureBroadcast(ctx,enable);
	}

	public void setScanResultBroadcast(Context ctx,  String action,String extra){
		iScanner.setScanResultBroadcast(ctx,action,extra);
	}

	public void setScanResultBroadcastRFID(Context ctx, String action,String extra){
		iScanner.setScanResultBroadcastRFID(ctx,action,extra);
	}

	public void setGroupSeparator(Context ctx, boolean enable){
		iScanner.setGroupSeparator(ctx,enable);
	}

	public void setReleaseScan(Context ctx, boolean enable){
		iScanner.setReleaseScan(ctx,enable);
	}

	public void enableAuxiliaryLight(Context ctx, boolean enable){
		iScanner.enableAuxiliaryLight(ctx,enable);
	}

	public void enableBarcodeNotRepeat(Context ctx, boolean enable){
		iScanner.enableBarcodeNotRepeat(ctx,enable);
	}

	/**
	 * paramId and paramValue are handed to the delegate unchanged.
	 */
	public void setParam_zebra(Context ctx, int paramId, int paramValue){
		iScanner.setParam_zebra(ctx,paramId, paramValue);
	}

	/**
	 * Returns whatever the backend reports for paramId; the facade keeps no cached value.
	 */
	public int getParam_zebra(Context ctx, int paramId){
		return iScanner.getParam_zebra(ctx,paramId);
	}

	public void setUHFMode(Context ctx, int mode){
		iScanner.setUHFMode(ctx,mode);
	}

	public void setBarcodeContinuousMode(Context ctx, int mode){
		iScanner.setBarcodeContinuousMode(ctx,mode);
	}

	public void enableBlockScankey(Context ctx, boolean enable){
		iScanner.enableBlockScankey(ctx,enable);
	}

	/**
	 * Asks the backend for the UHF state on each call.
	 */
	public boolean isUhfWorking(Context ctx){
		return iScanner.isUhfWorking(ctx);
	}

	/**
	 * The listener is handed straight to the backend, which decides when it is called.
	 */
	public void setOnUhfWorkStateListener(Context ctx, OnUhfWorkStateListener listener){
		iScanner.setOnUhfWorkStateListener(ctx,listener);
	}

	public void getLastDecImage(Context ctx){
		iScanner.getLastDecImage(ctx);
	}

	public void enableScanOnRelease(Context ctx, boolean enable){
		iScanner.enableScanOnRelease(ctx,enable);
	}

	public void setVirtualScanButton(Context ctx, int scanButton){
		iScanner.setVirtualScanButton(ctx,scanButton);
	}

	/**
	 * Returns the backend's ScannerParameterEntity as it is, without copying it.
	 */
	public ScannerParameterEntity getScannerParameter(Context ctx){
		return iScanner.getScannerParameter(ctx);
	}


}
