/*
 * Configures a barcode scanner service through BarcodeUtility and turns its result broadcasts into
 * BarcodeEntity callbacks. open stores the context, points scan results at SCAN_ACTION with the
 * "data" extra, opens the 2D module, resets the output settings, marks the decoder open and
 * registers ScanResultReceiver. close undoes this in reverse order. startScan, stopScan,
 * setTimeOut and setParameter pass the stored context to BarcodeUtility, so they rely on open
 * having run first. Each broadcast is parsed in one of two extra layouts and delivered to the
 * callback unless its state is "cancel".
 */
package com.rscja.team.mtk.barcode.keyboard;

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

public class KeyboardEmulatorDecoder extends BarcodeDecoder {
	private static String tag = "KeyboardEmulator2DDecoder";

	private static final String SCAN_ACTION = "com.scanner.broadcast";
	private static final String DATA_EXTRA = "data";
	/**
	 * Created eagerly; with a private constructor and a package-private getInstance, only code in
	 * this package can obtain the single decoder.
	 */
	private static KeyboardEmulatorDecoder INSTANCE = new KeyboardEmulatorDecoder();
	private BarcodeUtility utility =  BarcodeUtility.getInstance();
	private Context context = null;
	private BroadcastReceiver receiver = null;

	private DecodeCallback decodeCallback = null;
	/**
	 * Static flag shared by all callers, defaulting to true, forced to false below API 23 by the
	 * static block, and changeable through setEnabled; within this class it is read only by
	 * isEnabled.
	 */
	private static boolean enabled = true;

	static {
		if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.M) {
			enabled = false;
		}
	}

	private KeyboardEmulatorDecoder() {
	}

	static KeyboardEmulatorDecoder getInstance() {
		return INSTANCE;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		KeyboardEmulatorDecoder.enabled = enabled;
	}

	@Override
	public synchronized boolean open(Context context) {
		LogUtility_mtk.myLogInfo(tag, "open()");
		if (context == null) {
			return false;
		}
		// Every later BarcodeUtility call and the receiver registration use this field, so it must
		// be set before anything else happens.
		this.context = context;
		// Routes results to the same action the receiver filters on, with the string under "data",
		// which matches the old-format branch of onReceive.
		utility.setScanResultBroadcast(context, SCAN_ACTION, DATA_EXTRA);
		utility.openKeyboardHelper(context);
		SystemClock.sleep(100L);
		utility.open(context, BarcodeUtility.ModuleType.BARCODE_2D);

		// The settings that follow turn off sounds, vibration, Enter/TAB, prefix, suffix,
		// trimming, filtering and continuous scan, so the broadcast carries only the decoded data.
		utility.setScanFailureBroadcast(context, true);
		utility.setReleaseScan(context, false);
		utility.enablePlaySuccessSound(context, false);
		utility.enablePlayFailureSound(context, false);
		utility.enableVibrate(context, false);
		utility.setOutputMode(context, 2);
		utility.enableEnter(context, false);
		utility.enableTAB(context, false);
		utility.setBarcodeEncodingFormat(context, 0);
		utility.setPrefix(context, "");
		utility.setSuffix(context, "");
		utility.interceptTrimLeft(context, 0);
		utility.interceptTrimRight(context, 0);
		utility.filterCharacter(context, "");
		utility.enableContinuousScan(context, false);
		SystemClock.sleep(900);
		// The open flag is raised and the receiver registered only after all settings and both
		// pauses; a non-null context always yields true.
		setOpen(true);
		registerReceiver();
		return true;
	}

	@Override
	public synchronized void close() {
		LogUtility_mtk.myLogInfo(tag, "close()");
		// Unregistering must come before the context is cleared, because unregisterReceiver needs
		// the context to detach the receiver.
		unregisterReceiver();
		utility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);
		setOpen(false);
		// After close the field is null, and later start, stop, timeout or parameter calls pass
		// that null on to BarcodeUtility.
		if (context != null) {
			context = null;
		}
	}

	@Override
	public synchronized boolean startScan() {
		LogUtility_mtk.myLogDebug(tag, "startScan()");
		utility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
		return true;
	}

	@Override
	public synchronized void stopScan() {
		LogUtility_mtk.myLogDebug(tag, "stopScan()");
		utility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
	}

	@Override
	public void setDecodeCallback(DecodeCallback decodeCallback) {
		this.decodeCallback = decodeCallback;
	}

	@Override
	public void setTimeOut(int timeOut) {
		LogUtility_mtk.myLogDebug(tag, "setTimeOut timeOut=" + timeOut);
		// Only 1 to 10 inclusive is accepted; for example 0 or 11 throws before anything reaches
		// the scanner service.
		if(timeOut < 1 || timeOut > 10) {
			throw new IllegalArgumentException("invalid argument!");
		}
		utility.setScanOutTime(context, timeOut);
	}

	@Override
	public synchronized boolean setParameter(int paramNum, int paramVal) {
		LogUtility_mtk.myLogDebug(tag, "setParameter() paramNum=" + paramNum + "  paramVal=" + paramVal);
		// The pair is forwarded unchecked, and true is returned whatever the scanner does with it.
		utility.setParam_zebra(context, paramNum, paramVal);
		return true;
	}

	private void registerReceiver() {
		// The null check stops a second open from registering a second receiver; the context check
		// skips registration when open never stored one.
		if (receiver == null && context != null) {
			receiver = new ScanResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(SCAN_ACTION);
			// Only broadcasts from senders holding the "com.rscja.scanner.barcode" permission are
			// delivered.
			context.registerReceiver(receiver, filter, "com.rscja.scanner.barcode", null);
		}
	}

	private void unregisterReceiver() {
		if (receiver != null && context != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	class ScanResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// With no callback set, broadcasts are dropped without being parsed.
			if (decodeCallback == null) {
				return;
			}
			BarcodeEntity barcodeEntity = new BarcodeEntity();
			String data = null;
			byte[] dataBytes = null;
			String SCAN_STATE = null;
			// These defaults (-1 for time and symbology, -2 for result code) remain whenever the
			// matching extra is absent.
			int DecodeTime = -1;
			String CODE_TYPE = null;
			int barcodeCode = -1;
			int resultCode = -2;

			String barcodeResultStatus = intent.getStringExtra("resultStatus");
			// The presence of "resultStatus" selects the newer layout, which carries an explicit
			// result code and symbology; otherwise the older keys are read.
			if (barcodeResultStatus != null) {
				LogUtility_mtk.myLogDebug(tag, "ResultDataBroadcastReceiver ==>  new ");
				resultCode = intent.getIntExtra("barcodeResultCode", -2);
				data = intent.getStringExtra("barcodeStringData");
				dataBytes = intent.getByteArrayExtra("barcodeByteData");
				DecodeTime = intent.getIntExtra("barcodeDecodeTime", -1);
				barcodeCode = intent.getIntExtra("barcodeCode", -1);
				CODE_TYPE = intent.getStringExtra("barcodeNAME");
				SCAN_STATE = barcodeResultStatus;
			} else {
				LogUtility_mtk.myLogDebug(tag, "ResultDataBroadcastReceiver ==>  old ");
				data = intent.getStringExtra(DATA_EXTRA);
				dataBytes = intent.getByteArrayExtra(DATA_EXTRA + "Bytes");
				SCAN_STATE = intent.getStringExtra("SCAN_STATE");
				DecodeTime = intent.getIntExtra("DecodeTime", -1);
				CODE_TYPE = intent.getStringExtra("CODE_TYPE");
				// The old layout has no result code, so 1 is set when a string arrived and -2 is
				// kept otherwise; the symbology stays -1 in this branch.
				if (data != null) {
					resultCode = 1;
				}
			}

			// When no byte extra came, bytes are derived from the string with the platform default
			// charset; a null or empty string leaves them null.
			if (dataBytes == null) {
				if (data!=null && data.length()>0) {
					dataBytes = data.getBytes();
				}
			}

			barcodeEntity.setBarcodeBytesData(dataBytes);
			barcodeEntity.setBarcodeSymbology(barcodeCode);
			barcodeEntity.setBarcodeData(data);
			barcodeEntity.setBarcodeName(CODE_TYPE);
			barcodeEntity.setDecodeTime(DecodeTime);
			barcodeEntity.setResultCode(resultCode);
			if(LogUtility_mtk.isDebug())
			{
				LogUtility_mtk.myLogDebug(tag, "ResultDataBroadcastReceiver ==>  getBarcodeCode =" + barcodeEntity.getBarcodeSymbology());
				LogUtility_mtk.myLogDebug(tag, "ResultDataBroadcastReceiver ==>  getBarcodeData =" + barcodeEntity.getBarcodeData());
				LogUtility_mtk.myLogDebug(tag, "ResultDataBroadcastReceiver ==>  getBarcodeName =" + barcodeEntity.getBarcodeName());
				LogUtility_mtk.myLogDebug(tag, "ResultDataBroadcastReceiver ==>  getDecodeTime =" + barcodeEntity.getDecodeTime());
				LogUtility_mtk.myLogDebug(tag, "ResultDataBroadcastReceiver ==>  getResultCode =" + barcodeEntity.getResultCode());
				LogUtility_mtk.myLogDebug(tag, "ResultDataBroadcastReceiver ==>  getBarcodeBytesData =" + barcodeEntity.getBarcodeBytesData());
			}
			// Only the exact state "cancel" suppresses delivery; a null state, such as an
			// old-format broadcast without SCAN_STATE, still reaches the callback.
			if (!"cancel".equals(SCAN_STATE)) {
				decodeCallback.onDecodeComplete(barcodeEntity);
			}
		}
	}
}
