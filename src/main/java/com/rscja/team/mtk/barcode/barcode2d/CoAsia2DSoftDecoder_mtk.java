/*
 * Wraps a camera-based soft decoder as a singleton BarcodeDecoder. open() obtains the shared
 * DecoderLibrary, attaches result and timeout callbacks, applies camera and engine settings and
 * starts the preview; startScan() and stopScan() then run single decodes. Results arrive through
 * CallBack or TimeoutCallBack, which build BarcodeEntity objects for the registered
 * DecodeCallback. The isIdle flag is shared by the synchronized scan methods and the callbacks:
 * startScan clears it, and only a callback, stopScan or close sets it again. Methods that touch
 * mDecodeLibrary need a successful open() first, while licensing and symbology switches go
 * straight to the static DecodeEngine.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.SaveMode;
import com.imagealgorithmlab.barcode.SymbologyData;
import com.imagealgorithmlab.barcode.SymbologySettingItem;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 软解类
 */

public class CoAsia2DSoftDecoder_mtk extends BarcodeDecoder {
	private String TAG = "CoAsia2DDecoder";
	/**
	 * Cleared only by startScan and set again by either callback, stopScan or close, so a second
	 * startScan before one of those returns false.
	 */
	private AtomicBoolean isIdle = new AtomicBoolean(true);
	/**
	 * Reset by each startScan; the callbacks subtract it from the current time to report
	 * decodeTime, so before any scan it counts from construction.
	 */
	private long decodeStartTime = System.currentTimeMillis();
	private ScanLed scanLed = null;
	/**
	 * Written by the main-thread task in getDecoderLibrary and polled by the waiting thread.
	 */
	volatile boolean decoder_instance_flag = false;
	private Context context;

	/**
	 * Created eagerly when the class loads; getInstance is package-private, so callers outside
	 * this package can't reach it directly.
	 */
	private static CoAsia2DSoftDecoder_mtk coAsia2DSoftDecoder = new CoAsia2DSoftDecoder_mtk();

	static CoAsia2DSoftDecoder_mtk getInstance() {
		return coAsia2DSoftDecoder;
	}

	private CoAsia2DSoftDecoder_mtk() {
	}

	/**
	 * Stays null until getDecoderLibrary succeeds and is kept after close(), so a later open()
	 * reuses it instead of fetching it again.
	 */
	private DecoderLibrary mDecodeLibrary;

	private BarcodeDecoder.DecodeCallback scanCallbackListener;

	/**
	 * Runs in open() after the callbacks are set and before startCameraPreview, so camera type,
	 * preview resolution and scanner id are in place when the preview starts.
	 */
	private void initConfig(DecoderLibrary library) {
		LogUtility_mtk.myLogDebug(TAG, "initConfig()");
		// 单次扫描模式
		library.setSingleScan();
		// 设置是否自动曝光，true开启,false关闭
		library.setAE(true);
		// 设置是否自动开启闪光灯
		library.setTorch(true);
		// 设置是否显示log
		library.setLogMode(true);
		library.setAimer(true);

		// 设置扫描头
		settingCamera(library);
		// 设置解码保存照片功能，这里默认关闭
		savaImg(0, library);

		// Only IA_101, IA_166 and IA_171 keep 640x480; for example IA_417 gives scanner 417 at
		// 1280x800, IA_166 gives 166 at 640x480, and an unlisted name keeps 181 but switches to
		// 1280x800.
		DecoderLibrary.Resolution RESOLUTION = DecoderLibrary.Resolution.Resolution_640x480;
		int scanner=181;
		if(Barcode2DSHardwareInfo.getInstance().getEngineName().equals("IA_101")){
			scanner = 101;
		}else if(Barcode2DSHardwareInfo.getInstance().getEngineName().equals("IA_400")){
			scanner = 417;
			RESOLUTION = DecoderLibrary.Resolution.Resolution_1280x800;
		}else if(Barcode2DSHardwareInfo.getInstance().getEngineName().equals("IA_417")){
			scanner = 417;
			RESOLUTION = DecoderLibrary.Resolution.Resolution_1280x800;
		}
		else if(Barcode2DSHardwareInfo.getInstance().getEngineName().equals("IA_166")){
			scanner = 166;
		}else if(Barcode2DSHardwareInfo.getInstance().getEngineName().equals("IA_171")){
			scanner = 171;
		}else 	 {
			RESOLUTION = DecoderLibrary.Resolution.Resolution_1280x800;
		}


		// The scanner id is set on the static DecodeEngine, not on the library instance.
		DecodeEngine.setScanner(scanner);
		library.setPreviewResolution(RESOLUTION);

		Log.v(TAG, "DecodeEngine.setScanner "+scanner);
		Log.v("hqs", DecodeEngine.getAEVersion()+"----getAEVersion");
		Log.v("hqs", DecodeEngine.getDecodeLibVersion()+"----getDecodeLibVersion");
	}

	private void settingCamera(DecoderLibrary library) {
		LogUtility_mtk.myLogDebug(TAG, "settingCamera()");
		int CameraID;
		// Picks the highest camera index up to 2: four cameras give 2, two give 1, and one or none
		// give 0.
		int numberOfCameras = Camera.getNumberOfCameras();
		if (numberOfCameras > 2) {
			CameraID = 2;
		} else if (numberOfCameras > 1) {
			CameraID = 1;
		} else {
			CameraID = 0;
		}
		LogUtility_mtk.myLogDebug(TAG, "CameraID =" + CameraID);
		if (CameraID == 0)
			library.setCameraType(DecoderLibrary.CameraType.Camera0);
		else if (CameraID == 1)
			library.setCameraType(DecoderLibrary.CameraType.Camera1);
		else if (CameraID == 2)
			library.setCameraType(DecoderLibrary.CameraType.Camera2);

	}

	/**
	 * Maps 0 to 4 onto save modes; any other value leaves the current mode unchanged. initConfig
	 * always passes 0.
	 */
	private void savaImg(int which, DecoderLibrary library) {
		LogUtility_mtk.myLogDebug(TAG, "savaImg()  which=" + which);
		if (which == 0) {
			library.setSaveMode(SaveMode.NOTSAVE);
		} else if (which == 1) {
			library.setSaveMode(SaveMode.SAVEPREVIEWLASTBMP);
		} else if (which == 2) {
			library.setSaveMode(SaveMode.SAVEDECODESUCCESSLASTBMP);
		} else if (which == 3) {
			library.setSaveMode(SaveMode.SAVEPREVIEWALLBMP);
		} else if (which == 4) {
			library.setSaveMode(SaveMode.SAVEDECODESUCCESSALLBMP);
		}
	}

	private void stopScanning(DecoderLibrary library) {
		LogUtility_mtk.myLogDebug(TAG, "stopScanning()");
		library.stopDecoding();
	}

	/**
	 * Releases in this order: decoding, then preview, then the camera itself.
	 */
	private void closeCamera(DecoderLibrary library) {
		LogUtility_mtk.myLogInfo(TAG, "closeCamera()");
		library.stopDecoding();
		library.stopCameraPreview();
		library.closeCamera();
	}

	/**
	 * Returns true at once while already open. It returns false only when no library object could
	 * be obtained; then the context is still stored but the open flag stays false.
	 */
	public synchronized boolean open(final Context context) {
		if (isOpen()) {
			LogUtility_mtk.myLogInfo(TAG, "open() 扫描头已经打开!");
			return true;
		}

		LogUtility_mtk.myLogInfo(TAG, "open()!");

		this.context = context;

		if (mDecodeLibrary == null) {
			getDecoderLibrary(context);
		}
		if (mDecodeLibrary == null) {
			return false;
		}
		// New callback objects are attached on every open, replacing any earlier ones.
		mDecodeLibrary.setCallback(new CallBack());
		mDecodeLibrary.setTimeoutCallback(new TimeoutCallBack());

		initConfig(mDecodeLibrary);

		LogUtility_mtk.myLogInfo(TAG, "startCameraPreview()");

		mDecodeLibrary.startCameraPreview();

		// The LED object is fetched once and cached, but init runs on every open to match the
		// free() in close().
		if(scanLed == null){
			scanLed = ScanLedManage_mtk.getInstance().getScanLed();
		}
		if (scanLed != null)
			scanLed.init(context);

		setOpen(true);
		return true;
	}

	// The decoder object is created on the main thread; other threads wait up to 50 x 100 ms for it.
	private void getDecoderLibrary(final Context context) {
		// Off the main thread, the shared object is created by a task posted to the main looper,
		// and this thread polls the flag every 100 ms for at most 50 rounds, about 5 s. If
		// creation throws or takes longer, mDecodeLibrary can still be null when this returns, and
		// open() then returns false.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			Log.v("hqs", (Looper.myLooper() == Looper.getMainLooper())+"----2");
			decoder_instance_flag = false;
			final int getDecoderLibraryDelayMs = 100;
			int k;

			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				public void run() {
					try {
						LogUtility_mtk.myLogInfo(TAG, "222DecoderLibrary.sharedObject()");
						mDecodeLibrary = DecoderLibrary.sharedObject(context);
						LogUtility_mtk.myLogInfo(TAG, " DecoderLibrary.sharedObject(context)    flag=true");
						decoder_instance_flag = true;
					} catch (Exception ex) {
						LogUtility_mtk.myLogInfo(TAG, "CoAsia2DDecoder ==> getDecoderLibrary ex=" + ex.toString());
					}
				}
			});

			// The flag is a volatile boolean written from the main thread after the library field,
			// so once this loop sees it set, the library reference is visible too.
			for (k = 0; k < 50; ++k) {
				if (decoder_instance_flag) {
					break;
				}
				LogUtility_mtk.myLogInfo(TAG, "CoAsia2DDecoder getDecoderLibrary () k=" + k);
				SystemClock.sleep(getDecoderLibraryDelayMs);
			}

			if(decoder_instance_flag)
				LogUtility_mtk.myLogInfo(TAG, "CoAsia2DDecoder 获取解码对象DecoderLibrary完成()");

		} else {
			Log.v("hqs", (Looper.myLooper() == Looper.getMainLooper())+"----1");
			try {
				LogUtility_mtk.myLogInfo(TAG, "111DecoderLibrary.sharedObject()");
				mDecodeLibrary = DecoderLibrary.sharedObject(context);
			} catch (Exception ex) {
				LogUtility_mtk.myLogErr(TAG, "111getDecoderLibrary ex=" + ex.toString());
			}
		}
	}

	/**
	 * Releases the camera but keeps mDecodeLibrary. It resets isIdle so that a decode cut short by
	 * close can't block startScan after a reopen.
	 */
	public synchronized void close() {
		LogUtility_mtk.myLogInfo(TAG, "close()!");
		if (mDecodeLibrary != null) {
			stopScanning(mDecodeLibrary);
			closeCamera(mDecodeLibrary);
			LogUtility_mtk.myLogInfo(TAG, "mDecodeLibrary.closeSharedObject()");
		} else {
			LogUtility_mtk.myLogInfo(TAG, "mDecodeLibrary == null!");
		}

		if (scanLed != null)
			scanLed.free();

		isIdle.set(true);
		setOpen(false);
	}


	/**
	 * Returns true only when the library exists and no decode is pending. Otherwise it returns
	 * false and changes no state.
	 */
	public synchronized boolean startScan() {
		LogUtility_mtk.myLogDebug(TAG, "startScan()");
		if (mDecodeLibrary != null) {
			if (isIdle.get()) {

				// isIdle is cleared before startDecoding, so a result callback arriving during the
				// call still finds the flag cleared and can set it back.
				isIdle.set(false);
				decodeStartTime = System.currentTimeMillis();

				LogUtility_mtk.myLogDebug(TAG, "mDecodeLibrary.startDecoding()");
				mDecodeLibrary.startDecoding();
				return true;
			} else {
				LogUtility_mtk.myLogDebug(TAG, "isIdle.get()=" + isIdle.get());
			}
		} else {
			LogUtility_mtk.myLogDebug(TAG, "mDecodeLibrary == null!");
		}
		return false;
	}

	/**
	 * Marks the decoder idle even when the library is null; this method itself sends no result to
	 * the listener.
	 */
	public synchronized void stopScan() {
		LogUtility_mtk.myLogDebug(TAG, "stopScan()");
		if (mDecodeLibrary != null) {
			stopScanning(mDecodeLibrary);
		} else {
			LogUtility_mtk.myLogDebug(TAG, "mDecodeLibrary == null!");
		}
		isIdle.set(true);
	}

	public void setDecodeCallback(BarcodeDecoder.DecodeCallback callback) {
		this.scanCallbackListener = callback;
	}

	/**
	 * Has effect only after open() has obtained the library; a call made while it is null is
	 * logged and dropped.
	 */
	public void setTimeOut(int timeOut) {
		LogUtility_mtk.myLogDebug(TAG, "setTimeOut(timeOut=" + timeOut + ")");
		if (mDecodeLibrary != null) {
			mDecodeLibrary.setTimeout(timeOut);
		} else {
			LogUtility_mtk.myLogDebug(TAG, "mDecodeLibrary == null!");
		}
	}

	/**
	 * Uses only the first entry of the result list; a null or empty list is reported as a failure
	 * with result code -2.
	 */
	class CallBack implements DecoderLibrary.DecoderLibraryCallBack {
		@Override
		public void receivedDecodedData(ArrayList<SymbologyData> list) {
			LogUtility_mtk.myLogDebug(TAG, "receivedDecodedData()");
			SymbologyData symbologyData = null;
			if (list != null && !list.isEmpty())

				symbologyData = list.get(0); // 获取返回结果对象
			// The idle flag is reset before the listener runs, so the listener already sees the
			// decoder as idle.
			isIdle.set(true);
			if (scanCallbackListener != null) {
				// Milliseconds since the last startScan, cast to int; a start at 1000 and a
				// callback at 1350 give 350.
				int decodeTime = (int) (System.currentTimeMillis() - decodeStartTime);
				LogUtility_mtk.myLogDebug(TAG, "decodeTime =" + decodeTime);

				if (symbologyData != null) {

					if (LogUtility_mtk.isDebug()) {
						LogUtility_mtk.myLogDebug(TAG, "decode success symbologyData.getDecodeTime()=" + symbologyData.getDecodeTime());
						LogUtility_mtk.myLogDebug(TAG, "decode success symbologyData.getByteCount()=" + symbologyData.getByteCount());
						LogUtility_mtk.myLogDebug(TAG, "decode success symbologyData.getCode()=" + symbologyData.getCode());
						LogUtility_mtk.myLogDebug(TAG, "decode success symbologyData.getName()=" + symbologyData.getName());
						LogUtility_mtk.myLogDebug(TAG, "decode success symbologyData.getData()=" + symbologyData.getData());
					}
					if (scanLed != null)
						scanLed.blink();
					// Copies the bytes so the entity holds its own array instead of the one
					// returned by getBytes().
					byte[] bytes = Arrays.copyOf(symbologyData.getBytes(), symbologyData.getBytes().length);

					Log.v("hqs_coa",symbologyData.getBytes().length+"-----symbologyData.getBytes().length");
					Log.v("hqs_coa",symbologyData.getCode()+"-----symbologyData.getCode()");


					BarcodeEntity entity = new BarcodeEntity();
					entity.setBarcodeBytesData(bytes);
					// Decodes the bytes with the platform default charset.
					entity.setBarcodeData(new String(bytes, 0, bytes.length));
					entity.setDecodeTime(decodeTime);
					entity.setBarcodeName(symbologyData.getName());
					// Result code 1 marks success here, -2 marks no data in CallBack, and 0 marks
					// a timeout in TimeoutCallBack.
					entity.setResultCode(1);
					entity.setBarcodeSymbology(symbologyData.getCode());
					scanCallbackListener.onDecodeComplete(entity);
				} else {
					LogUtility_mtk.myLogDebug(TAG, "decode fail  symbologyData==null ");
					BarcodeEntity entity = new BarcodeEntity(-2, decodeTime);
					scanCallbackListener.onDecodeComplete(entity);
				}
			} else {
				LogUtility_mtk.myLogDebug(TAG, "scanCallbackListener == null");
			}
		}
	}

	class TimeoutCallBack implements DecoderLibrary.DecodeLibraryTimeoutCallBack {
		@Override
		public void timeoutCallBack() {

			// Resets idle before notifying, so a timed-out decode never blocks the next startScan;
			// the listener gets code 0 with the elapsed time.
			isIdle.set(true);
			LogUtility_mtk.myLogDebug(TAG, "timeoutCallBack()");
			if (scanCallbackListener != null) {
				int decodeTime = (int) (System.currentTimeMillis() - decodeStartTime);
				LogUtility_mtk.myLogDebug(TAG, "decodeTime = " + decodeTime);
				BarcodeEntity entity = new BarcodeEntity(0, decodeTime);
				scanCallbackListener.onDecodeComplete(entity);
			} else {
				LogUtility_mtk.myLogDebug(TAG, "scanCallbackListener == null");
			}
		}
	}

	public void activateLicense(Context context, String license) {

		LogUtility_mtk.myLogDebug(TAG, "activateLicense()");
		// A null or empty license skips DecodeEngine.init entirely.
		if (license != null && license.length() > 0) {
			LogUtility_mtk.myLogDebug(TAG, "DecodeEngine.init()");
			DecodeEngine.init(context, license);
		}
	}

	/**
	 * Enables or disables a symbology; disabled barcode types can't be scanned.
	 */
	public boolean setCodeTypeOnAndOff(String symbology_code, int on_off) {
		LogUtility_mtk.myLogDebug(TAG, "setCodeTypeOnAndOff() barcodeType=" + symbology_code + "  OnOff=" + on_off);
		// Goes through the static DecodeEngine and does not use mDecodeLibrary.
		boolean result = DecodeEngine.setCodeTypeOnAndOff(symbology_code, on_off);
		LogUtility_mtk.myLogDebug(TAG, "setCodeTypeOnAndOff() result=" + result);
		return result;
	}

	public SymbologySettingItem[] getCodeTypeList() {
		// The array is returned as received, possibly null; entries are only logged when debug
		// logging is on.
		SymbologySettingItem[] codeTypeArray = DecodeEngine.GetCodeTypeList();
		if (codeTypeArray != null && codeTypeArray.length > 0 && LogUtility_mtk.isDebug()) {
			for (int i = 0; i < codeTypeArray.length; i++) {
				SymbologySettingItem code = codeTypeArray[i];
				LogUtility_mtk.myLogDebug(TAG, "GetCodeTypeList()  " + (i + 1) + "  name=" + code.getName() + "  value=" + code.getValue());
			}
		}
		return codeTypeArray;
	}


	/**
	 * Overrides the true value initConfig sets; the next open() sets auto exposure back to true.
	 * Needs mDecodeLibrary to be non-null.
	 */
	public void setAE(boolean enable){
		mDecodeLibrary.setAE(enable);
	}

	/**
	 * Like setAE, this overrides the torch setting from initConfig until the next open() sets it
	 * back to true.
	 */
	public void setTorch(boolean enable){
		mDecodeLibrary.setTorch(enable);
	}
}
