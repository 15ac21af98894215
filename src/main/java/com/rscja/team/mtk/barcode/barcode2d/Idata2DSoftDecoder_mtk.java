/*
 * Exposes a native soft decoder as a singleton BarcodeDecoder. Its library is loaded when the
 * class initialises, but only if DeviceConfiguration_mtk.isLoadLibrary is set. open builds a
 * ScanHandler on the main looper and constructs the scanner object of type b with that handler.
 * ScanHandler turns MSG_DECODE_RESPONSE messages into BarcodeEntity results for the
 * DecodeCallback, using arg1 as the length, arg2 as the symbology and obj as the bytes. startScan
 * arms a delayed MSG_DECODE_TIMEOUT that calls stopScan unless a response cancels it first. isIdle
 * allows only one pending scan at a time.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.idata.scanner.decoder.b;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class Idata2DSoftDecoder_mtk extends BarcodeDecoder {
	/**
	 * These codes are handled by ScanHandler: the first as a decode response, the second as the
	 * scan timeout.
	 */
	private static final int MSG_DECODE_RESPONSE = 4080;
	private static final int MSG_DECODE_TIMEOUT = 4081;

	private static Idata2DSoftDecoder_mtk idata2dScanBarcode = new Idata2DSoftDecoder_mtk();
	private static String TAG = "Idata2DSoftDecoder";
	private DecodeCallback scanCallbackListener = null;
	private b scanner;
	private ScanHandler mHandler = null;
	/**
	 * Milliseconds. It defaults to 10 s, and setTimeOut keeps it within 1 to 10 s.
	 */
	private int g_nDecodeTimeout = 10 * 1000;
	private long decodeStartTime = System.currentTimeMillis();
	/**
	 * True means no scan is pending. startScan sets it to false; a response, stopScan, close or a
	 * failed start sets it back.
	 */
	private AtomicBoolean isIdle = new AtomicBoolean(true);
	private ScanLed scanLed = null;
	private Context context;
	static {
		// Runs once when the class initialises, and loads the library only when the configuration
		// flag is set.
		if(DeviceConfiguration_mtk.isLoadLibrary){
			LogUtility_mtk.myLogInfo(TAG,"iSEdeocedApi begin!");
			System.loadLibrary("iSEdeocedApi");
			LogUtility_mtk.myLogInfo(TAG,"iSEdeocedApi end!");
		}else{
			LogUtility_mtk.myLogInfo(TAG,"不加载so");
		}
	}

	private Idata2DSoftDecoder_mtk() {
	}

	/**
	 * Package-private, and returns the instance created eagerly when the class initialises.
	 */
	static Idata2DSoftDecoder_mtk getInstance() {
		return idata2dScanBarcode;
	}

	/**
	 * Cancels any pending timeout so an old timer cannot stop a later scan.
	 */
	private void removeTimeOutMessages() {
		LogUtility_mtk.myLogDebug(TAG, "removeTimeOutMessages( )");
		if (mHandler != null)
			mHandler.removeMessages(MSG_DECODE_TIMEOUT);
	}

	private void sendTimeOutMessages() {
		LogUtility_mtk.myLogDebug(TAG, "sendTimeOutMessages()");
		if (mHandler != null) {
			// The delay is read when the message is sent, so a setTimeOut call takes effect from
			// the next scan.
			mHandler.sendEmptyMessageDelayed(MSG_DECODE_TIMEOUT, g_nDecodeTimeout);
		}
	}

	class ScanHandler extends Handler {
		public ScanHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			long decodeEndTime = System.currentTimeMillis();
			// Computed for every message, including the timeout, and measured from the last
			// startScan.
			int decodeTime = (int) (decodeEndTime - decodeStartTime);
			if (LogUtility_mtk.isDebug()) {
				LogUtility_mtk.myLogDebug(TAG, "handleMessage StartTime" + decodeStartTime + "  endTime=" + decodeEndTime + "  decodeTime =" + decodeTime + "   msg.what=" + msg.what);
			}
			switch (msg.what) {
			case MSG_DECODE_RESPONSE:
				// The scan is marked finished and its timeout cancelled before the result is
				// examined.
				isIdle.set(true);
				removeTimeOutMessages();
				int dataLen = msg.arg1;
				if (dataLen > 0) {
					byte[] data = (byte[]) msg.obj, buf;
					// Only the first arg1 bytes are kept. For example, a 256-byte buffer with arg1
					// = 12 gives 12 bytes.
					buf = Arrays.copyOf(data, dataLen);
					int symbology = msg.arg2;
					if (LogUtility_mtk.isDebug()) {
						LogUtility_mtk.myLogDebug(TAG, "handleMessage decode success" + " dataLen=" + dataLen + "  symbology=" + symbology + "  data="
								+ new String(buf));
					}
					if (scanCallbackListener != null) {
						// The LED blinks only when a listener is set.
						if (scanLed != null) {
							scanLed.blink();
						}
						BarcodeEntity resultEntity = new BarcodeEntity();
						resultEntity.setBarcodeBytesData(buf);
						resultEntity.setBarcodeData(new String(buf, 0, buf.length));
						resultEntity.setDecodeTime(decodeTime);
						resultEntity.setResultCode(1);
						resultEntity.setBarcodeSymbology(symbology);
						scanCallbackListener.onDecodeComplete(resultEntity);
					} else {
						LogUtility_mtk.myLogDebug(TAG, "scanCallbackListener == null");
					}
				} else {
					LogUtility_mtk.myLogDebug(TAG, "handleMessage decode fail ");
					if (scanCallbackListener != null) {
						// A length of zero or less is reported as a failure, with resultCode -2
						// and the measured decode time.
						BarcodeEntity resultEntity = new BarcodeEntity(-2, decodeTime);
						scanCallbackListener.onDecodeComplete(resultEntity);
					} else {
						LogUtility_mtk.myLogDebug(TAG, "scanCallbackListener == null");
					}
				}
				break;
			case MSG_DECODE_TIMEOUT:
				LogUtility_mtk.myLogDebug(TAG, "handleMessage timeout " + "ConstantUtil.BCRDR_MSG_DECODE_TIMEOUT");
				// A timeout stops the scan but sends no entity to the listener.
				stopScan();
				break;
			default:
				break;
			}
		}
	}

	public synchronized boolean open(Context context) {
		// A repeat call returns true at once and does not use the new context.
		if (isOpen()) {
			LogUtility_mtk.myLogInfo(TAG, "open() 扫描头已经打开!");
			return true;
		}
		this.context = context;
		LogUtility_mtk.myLogInfo(TAG, "open()");
		if (context == null)
			return false;
		// The handler is built once and kept. The scanner is rebuilt only after close has set it
		// to null.
		if (mHandler == null) {
			LogUtility_mtk.myLogInfo(TAG, " mHandler = new ScanHandler())");
			mHandler = new ScanHandler(context.getMainLooper());
		}
		if (scanner == null) {
			LogUtility_mtk.myLogInfo(TAG, "scanner = new iSEScannerManager()");
			scanner = new b(context, mHandler);
		}
		// Opening succeeds only when scanner.b() returns true. On failure the scanner is kept and
		// the decoder stays closed.
		if (scanner.b()) {
			// 获取应用该有的灯光
			if (scanLed == null) {
				scanLed = ScanLedManage_mtk.getInstance().getScanLed();
			}
			if (scanLed != null) {
				scanLed.init(context);
			}
			setOpen(true);
			return true;
		} else {
			return false;
		}
	}

	public synchronized void close() {
		LogUtility_mtk.myLogInfo(TAG, "close()");
		// The timeout is cleared before the scanner is released and set to null, so no queued
		// timeout can reach a missing scanner.
		removeTimeOutMessages();
		if (scanner != null) {
			LogUtility_mtk.myLogInfo(TAG, "scanner.doClose()");
			scanner.a();
			scanner = null;
		}
		isIdle.set(true);
		setOpen(false);
		// 释放应用使用的灯光
		if (scanLed != null) {
			scanLed.free();
		}

	}

	public synchronized boolean startScan() {
		LogUtility_mtk.myLogDebug(TAG, "idata startScan()");
		if (scanner != null) {
			// A second call while a scan is pending returns false without restarting.
			if (isIdle.get()) {
				isIdle.set(false);
				// The timeout is scheduled before the native start. If the start fails, the idle
				// flag is restored and the queued timeout is removed.
				sendTimeOutMessages();
				decodeStartTime = System.currentTimeMillis();
				LogUtility_mtk.myLogDebug(TAG, "scanner.doStart()  decodeStartTime=" + decodeStartTime);
				if (!scanner.c()) {
					LogUtility_mtk.myLogDebug(TAG, "idata startScan() fail");
					removeTimeOutMessages();
					isIdle.set(true);
					return false;
				}
				return true;
			}
			LogUtility_mtk.myLogDebug(TAG, "idata startScan()  <!!!!!!!!!!!!!!!>  isIdle.get()=" + isIdle.get());
			return false;
		} else {
			return false;
		}
	}

	public synchronized void stopScan() {

		LogUtility_mtk.myLogDebug(TAG, "stopScan()");
		// Does nothing when there is no scanner, i.e. before open or after close.
		if (scanner != null) {
			removeTimeOutMessages();
			LogUtility_mtk.myLogDebug(TAG, "scanner.doStop()");
			scanner.d();
			isIdle.set(true);
		}

	}

	public void setDecodeCallback(DecodeCallback callback) {
		this.scanCallbackListener = callback;
	}

	public void setTimeOut(int timeOut) {
		LogUtility_mtk.myLogDebug(TAG, "setTimeOut timeOut=" + timeOut);
		// Accepts 1 to 10 seconds, e.g. 3 becomes 3000 ms; 0 or 11 throws
		// IllegalArgumentException.
		if ((timeOut >= 1) && (timeOut <= 10)) {
			g_nDecodeTimeout = timeOut * 1000;
		} else {
			throw new IllegalArgumentException("invalid argument!");
		}
	}

	public boolean setParameter(int paramNum, int paramVal) {
		LogUtility_mtk.myLogDebug(TAG, "setParameter paramNum=" + paramNum + "  paramVal=" + paramVal);
		// Goes through b.g rather than the scanner instance. Success means the call returned
		// exactly 0.
		int result = b.g.setProperty(paramNum, paramVal);
		LogUtility_mtk.myLogDebug(TAG, "setParameter() reuslt=" + result);
		return (result == 0);
	}

	public int getParameter(int paramNum, int paramVal) {
		LogUtility_mtk.myLogDebug(TAG, "getParameter paramNum=" + paramNum + "  paramVal=" + paramVal);
		// Returns the raw int from b.g without interpreting it.
		int result = b.g.getProperty(paramNum, paramVal);
		LogUtility_mtk.myLogDebug(TAG, "getParameter() reuslt=" + result);
		return result;
	}

}
