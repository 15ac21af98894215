/*
 * Runs a 2D barcode scanner through the shared BarcodeUtility service and receives its results as
 * broadcasts instead of keyboard input. open() stores the context and points the service's result
 * broadcast at a fixed action and extra key. It then switches off sound, vibration, Enter/Tab
 * output, prefixes, suffixes, trimming and continuous scan, waits one second, marks the decoder
 * open and registers the receiver. The inner receiver reads one of two extra layouts into a
 * BarcodeEntity and hands it to the decode callback. close(), startScan(), stopScan(),
 * setTimeOut() and setParameter() forward to BarcodeUtility using the stored context.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.utility.LogUtility_mtk;

/**
 * One shared instance is built eagerly and handed out through getInstance(); the constructor is
 * private.
 */
public class KeyboardEmulator2DDecoder_mtk extends BarcodeDecoder {
	private static String TAG = "KeyboardEmulator2DDecoder";
	private BarcodeUtility sBarcodeUtility = BarcodeUtility.getInstance();

	private Context context = null;
	/**
	 * Static, so it is shared by every caller; the static block below sets it to false on Android
	 * versions before API 24.
	 */
	private static boolean enable = true;

	private BroadcastReceiver mResultDataBroadcastRecevier = null;

	private final static String ACTION_SCAN_ON_DECODE_COMPLETE = "com.scanner.broadcast";
	private final static String SCAN_ON_DECODE_COMPLETE_KEY = "data";
	private static KeyboardEmulator2DDecoder_mtk kEmulator2dScanBarcode = new KeyboardEmulator2DDecoder_mtk();

	class ResultDataBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context content, Intent intent) {
			// Without a callback the broadcast is ignored before any extras are read.
			if(scanCallbackListener == null){
				return;
			}
			BarcodeEntity scanResult = new BarcodeEntity();
			String barcodeStringData = null;
			byte[] barcodeByteData = null;
			String barcodeNAME = null;
			String scanState = null;
			int barcodeCode = -1;
			int decodeTime = -1;
			// These defaults survive when an extra is missing. In the old layout only resultCode
			// changes, to 1, and only when string data is present. For example, an old broadcast
			// with "data"="ABC" yields resultCode 1 and symbology -1, because that layout carries
			// no code.
			int resultCode = -2;

			// The presence of "resultStatus" selects the newer extra layout; otherwise the older
			// key names are read.
			String resultStatus = intent.getStringExtra("resultStatus");
			if(resultStatus!=null){
				LogUtility_mtk.myLogDebug(TAG,"ResultDataBroadcastReceiver ==>  new ");
				scanState = resultStatus;
				resultCode = intent.getIntExtra("barcodeResultCode",-2);
				barcodeStringData = intent.getStringExtra("barcodeStringData");
				barcodeByteData = intent.getByteArrayExtra("barcodeByteData");
				decodeTime = intent.getIntExtra("barcodeDecodeTime",-1);
				barcodeCode = intent.getIntExtra("barcodeCode",-1);
				barcodeNAME = intent.getStringExtra("barcodeNAME");
			}else {
				LogUtility_mtk.myLogDebug(TAG,"ResultDataBroadcastReceiver ==>  old ");
				barcodeStringData = intent.getStringExtra(SCAN_ON_DECODE_COMPLETE_KEY);
				barcodeByteData = intent.getByteArrayExtra("dataBytes");
				scanState = intent.getStringExtra("SCAN_STATE");
				decodeTime = intent.getIntExtra("DecodeTime", -1);
				barcodeNAME = intent.getStringExtra("CODE_TYPE");
				if(barcodeStringData!=null){
					resultCode = 1;
				}
			}
			scanResult.setBarcodeBytesData(barcodeByteData);
			scanResult.setBarcodeSymbology(barcodeCode);
			scanResult.setBarcodeData(barcodeStringData);
			scanResult.setBarcodeName(barcodeNAME);
			scanResult.setDecodeTime(decodeTime);
			scanResult.setResultCode(resultCode);
			if (LogUtility_mtk.isDebug()) {
				LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeCode =" + scanResult.getBarcodeSymbology());
				LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeData =" + scanResult.getBarcodeData());
				LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeName =" + scanResult.getBarcodeName());
				LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getDecodeTime =" + scanResult.getDecodeTime());
				LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getResultCode =" + scanResult.getResultCode());
				LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeBytesData =" + scanResult.getBarcodeBytesData());
			}
			// Only a "cancel" state suppresses the callback; a null state, as in an old broadcast
			// without SCAN_STATE, is still delivered.
			if(!"cancel".equals(scanState)) {
				scanCallbackListener.onDecodeComplete(scanResult);
			}
		}
	}

	private KeyboardEmulator2DDecoder_mtk(){

	}

	static KeyboardEmulator2DDecoder_mtk getInstance(){
		return kEmulator2dScanBarcode;
	}

	public static boolean isEnable() {
		return enable;
	}

	public static void setEnable(boolean enable2) {
		enable = enable2;
	}

	static {
		if (android.os.Build.VERSION.SDK_INT < 24) {
			enable = false;
		}
	}

	private void registerReceiver() {
		// The guard stops double registration, and nothing is registered until open() has stored a
		// context.
		if(mResultDataBroadcastRecevier == null && context != null){
			mResultDataBroadcastRecevier = new ResultDataBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_SCAN_ON_DECODE_COMPLETE);
			// The permission argument limits delivery to senders holding
			// "com.rscja.scanner.barcode".
			context.registerReceiver(mResultDataBroadcastRecevier, filter, "com.rscja.scanner.barcode", null);
		}

	}

	private void unregisterReceiver(){
		// Clearing the field afterwards lets a later open() register a fresh receiver.
		if(mResultDataBroadcastRecevier != null && context != null){
			context.unregisterReceiver(mResultDataBroadcastRecevier);
			mResultDataBroadcastRecevier = null;
		}
	}

	@Override
	public synchronized boolean open(Context contexts) {
    LogUtility_mtk.myLogInfo(TAG,"open()");
		if(contexts==null){
			return false;
		}
		context = contexts;
		// The action and key given here are the same constants the receiver filters on and reads,
		// so both sides must stay in step.
		sBarcodeUtility.setScanResultBroadcast(contexts, ACTION_SCAN_ON_DECODE_COMPLETE,SCAN_ON_DECODE_COMPLETE_KEY);

		sBarcodeUtility.open(contexts, BarcodeUtility.ModuleType.BARCODE_2D);

		//非连续扫描超时时间，广播返回中断扫描，true为返回中断扫描的广播，false为不返回中断扫描的广播
		sBarcodeUtility.setScanFailureBroadcast(contexts, true);
		//按键松开时是否释放扫描
		sBarcodeUtility.setReleaseScan(contexts, false);

		sBarcodeUtility.enablePlaySuccessSound(contexts, false);
		sBarcodeUtility.enablePlayFailureSound(contexts, false);
		//扫描成功时是否支持震动
		sBarcodeUtility.enableVibrate(contexts, false);

		//设置编码输出方式
		sBarcodeUtility.setOutputMode(contexts, 2);
		//是否输出回车
		sBarcodeUtility.enableEnter(contexts, false);
		//是否输出Tab
		sBarcodeUtility.enableTAB(contexts,false);
		//具体编码输出格式
		sBarcodeUtility.setBarcodeEncodingFormat(contexts, 0);
		//数据前缀
		sBarcodeUtility.setPrefix(contexts, "");
		//数据后缀
		sBarcodeUtility.setSuffix(contexts, "");
		//截取字符左边
		sBarcodeUtility.interceptTrimLeft(contexts, 0);
		//截取字符右边
		sBarcodeUtility.interceptTrimRight(contexts, 0);
		//过滤字符集合
		sBarcodeUtility.filterCharacter(contexts, "");
		//是否连续扫描
		sBarcodeUtility.enableContinuousScan(contexts, false);

		// Blocks the calling thread, while holding this object's lock, for one second before the
		// decoder is marked open and the receiver registered.
		SystemClock.sleep(1000);

    setOpen(true);

		// Registration comes last, after the service has been configured.
		registerReceiver();
		return true;
	}

	@Override
	public synchronized void close() {
    LogUtility_mtk.myLogInfo(TAG,"close()");
		unregisterReceiver();
		sBarcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);
		setOpen(false);
		if(context!=null){
			// The context is cleared only after it has been used to unregister and close the
			// module.
			context = null;
		}
	}

	@Override
	public synchronized boolean startScan() {
		LogUtility_mtk.myLogDebug(TAG,"startScan()");
		// Reports true whatever the service does; results arrive later through the receiver.
		sBarcodeUtility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
		return true;
	}

	@Override
	public synchronized void stopScan() {
		LogUtility_mtk.myLogDebug(TAG, "stopScan()");
		sBarcodeUtility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
	}

	/**
	 * The receiver reads this on every broadcast; setting it to null makes later results be
	 * dropped.
	 */
	private DecodeCallback scanCallbackListener = null;
	@Override
	public void setDecodeCallback(DecodeCallback callback) {
		scanCallbackListener = callback;
	}

	@Override
	public void setTimeOut(int timeOut) {
    LogUtility_mtk.myLogDebug(TAG,"setTimeOut timeOut="+timeOut);
		// Accepts 1 to 10 inclusive; for example 0 or 11 throws before anything reaches the
		// service.
		if(timeOut<1 || timeOut>10){
			throw new IllegalArgumentException("invalid argument!");
		}
		sBarcodeUtility.setScanOutTime(context,timeOut);
	}

	@Override
	public synchronized boolean setParameter(int paramNum, int paramVal) {
    LogUtility_mtk.myLogDebug(TAG, "setParameter() paramNum="+paramNum+"  paramVal="+paramVal);
		// The number and value pair is passed through unchecked, and the method always returns
		// true.
		sBarcodeUtility.setParam_zebra(context, paramNum, paramVal);
		return true;
	}


}
