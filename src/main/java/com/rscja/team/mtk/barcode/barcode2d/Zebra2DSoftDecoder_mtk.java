/*
 * Drives a 2D scan engine through one of two back ends. On Android Q and later it uses the
 * IZebraScanner service; on earlier releases it uses a BarCodeReader. open picks the back end and
 * writes the first parameters. Scan, parameter and hands-free calls try the service first and fall
 * back to the reader when the service is null or its call throws. Both back ends deliver results
 * to ZebraDecodeCallback.onDecodeComplete, which turns length codes into BarcodeEntity results for
 * the listener. The shared isIdle flag gates reader decodes, pictures and previews.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.deviceapi.interfaces.IBarcodePhoto;
import com.rscja.deviceapi.interfaces.IBarcodePictureCallback;
import com.rscja.deviceapi.interfaces.IBarcodeVideoCallback;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;
import com.zebra.adc.decoder.BarCodeReader;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import vendor.mediatek.hardware.zebra.V1_0.IZebraScanner;
import vendor.mediatek.hardware.zebra.V1_0.IZebraScannerCallback;
import vendor.mediatek.hardware.zebra.V1_0.TMsg;

/**
 * \if English 2D barcode class \endif
 * 
 * \if Chinese 
 * 2D条码类 
 * \endif
 * 
 */
public class Zebra2DSoftDecoder_mtk extends BarcodeDecoder implements IBarcodePhoto {
	private static String TAG = "Zebra2DDecoder";
	/**
	 * Created eagerly and the constructor is private, so getInstance always returns this one
	 * object and every caller shares the state below.
	 */
	private static Zebra2DSoftDecoder_mtk zBarcode = new Zebra2DSoftDecoder_mtk();
	
	/**
	 * Reader used on releases before Q. It stays null until open succeeds on that path, and close
	 * sets it back to null.
	 */
	private BarCodeReader bcr = null;
	/**
	 * True when no reader decode or picture is in flight. startScan and takePicture require it and
	 * set it false. Decode and picture completions, stopScan and stopPreview set it true again.
	 */
	private AtomicBoolean isIdle = new AtomicBoolean(true);
	/**
	 * Receives the BarcodeEntity built in onDecodeComplete. While it is null, results are only
	 * logged.
	 */
	private DecodeCallback scanCallbackListener = null;
	private IBarcodePictureCallback pictureCallback =  null;
	private IBarcodeVideoCallback videoCallback =  null;
	
	/**
	 * One instance serves both back ends: the reader calls it directly, and handlerMsg forwards
	 * service messages into it.
	 */
	private ZebraDecodeCallback zebraDecodeCallback = new ZebraDecodeCallback();
	private ZebraPictureCallback zebraPictureCallback = new ZebraPictureCallback();
	private ZebraVideoCallback zebraVideoCallback = new ZebraVideoCallback();
	/**
	 * Stamped by startScan just before a decode starts; onDecodeComplete subtracts it to get
	 * decodeTime in milliseconds.
	 */
	private long startTime = System.currentTimeMillis();
	private ScanLed scanLed = null;
	private Context context;
	/**
	 * Non-null means the service path is active, and every dual-path method checks it before
	 * trying bcr.
	 */
	private IZebraScanner mIZebraScanner = null;
	
	/**
	 * True only when the SDK is exactly Q, so the service camera id is 1 on Q and 0 on any later
	 * release.
	 */
	private static boolean isAndroidQ() {
		boolean isAndroidQ = false;
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
			isAndroidQ = true;
		}
		return isAndroidQ;
	}
	
	static {
		// Runs once when the class loads, which is before getInstance can return. When
		// isLoadLibrary is already true, no native library is loaded here.
		if (!DeviceConfiguration_mtk.isLoadLibrary)
		{
			LogUtility_mtk.myLogInfo(TAG, "IAL  library");	
			// The engine name picks the IAL/SDL pair: "SE4850" loads its own pair, and any other
			// engine loads the plain pair.
			if("SE4850".equals(Barcode2DSHardwareInfo.getInstance().getEngineName()))
			{
				Log.d(TAG,"2D------------- library  IAL4850 being");
				System.loadLibrary("IAL4850");
				System.loadLibrary("SDL4850");
			}else
			{
				System.loadLibrary("IAL");
				System.loadLibrary("SDL");
			}
			// One reader library is loaded per SDK band. For example, SDK 27 loads
			// barcodereader80, SDK 25 loads barcodereader70 and SDK 18 loads barcodereader43.
			if (Build.VERSION.SDK_INT >= 28) {
				LogUtility_mtk.myLogInfo(TAG, "2D------------- library  barcodereader80 being");
				System.loadLibrary("barcodereader80");
				LogUtility_mtk.myLogInfo(TAG, "2D------------- library  barcodereader80 end");
			} else if (Build.VERSION.SDK_INT >= 26) {
				System.loadLibrary("barcodereader80");
			} else if (Build.VERSION.SDK_INT >= 24) {
				System.loadLibrary("barcodereader70");
			} else if (Build.VERSION.SDK_INT >= 19) {
				System.loadLibrary("barcodereader44");
			} else if (Build.VERSION.SDK_INT >= 18) {// 4.3
				System.loadLibrary("barcodereader43");
			} else {
				System.loadLibrary("barcodereader");
			}
		} else
		{
			LogUtility_mtk.myLogInfo(TAG, "不加载so");
		}
	}
	
	public static Zebra2DSoftDecoder_mtk getInstance() {
		return zBarcode;
	}
	
	private Zebra2DSoftDecoder_mtk() {
	}

	/**
	 * Walks reader indices from highest to lowest. It opens each reader and compares that reader's
	 * "preview-size-values" with two reference lists, returning the first index that matches
	 * either one. Each opened reader is released before leaving, so the caller must open the
	 * returned id again. Returns -1 when nothing matches.
	 */
	private int getScannerIdFromCamera2(Context context) {
		int scannerId = -1;

		// If getNumberOfReaders throws, this stays 0, the loop never runs and -1 is returned.
		int allBcrNumber = 0;
		try {
			allBcrNumber = BarCodeReader.getNumberOfReaders();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtility_mtk.myLogDebug(TAG, "all bcr Number=" + allBcrNumber);

		// These strings are only parsed with getParametersFromString; of each, only the
		// "preview-size-values" entry is compared.
		String cameraParameterThreeLaser = "picture-size-values=752x480,720x480,640x480,352x288,320x240,176x144,160x120"
				+ ";preferred-preview-size-for-video=752x480"
				+ ";preview-size=752x480" + ";preview-size-values=752x480,720x480,640x480,576x432,480x360,384x288,352x288,320x240,240x160,176x144,160x120,144x176"
				+ ";raw-size=752x480"
				+ ";supported-live-snapshot-sizes=752x480,720x480,640x480,352x288,320x240,176x144,160x120"
				+ ";video-size=752x480"
				+ ";video-size-values=752x480,720x480,640x480,480x360,352x288,320x240,176x144,160x120";

		String cameraParameterOneLaser =
				 "preview-size-values=1360x960,1360x800,1280x960,1280x720,864x480,800x480,768x432,752x480,720x480,640x480,576x432,480x360,384x288,352x288,320x240,240x160,176x144,160x120,144x176"
				+";preferred-preview-size-for-video=1360x960" ;
		BarCodeReader.Parameters parameters = null;
		BarCodeReader bcr = null;
		// With three readers, for example, the order tried is 2, 1, 0.
		for (int i = allBcrNumber - 1; i > -1; i--) {

			try {
				bcr = BarCodeReader.open(i, context);
			} catch (Exception e) {
				bcr = null;
				e.printStackTrace();
			}

			// When open throws, bcr is cleared, so it is checked for null before
			// use.
			if (null != bcr) {
				// The three-laser reference is parsed once, through the first reader that opens,
				// and reused for later indices.
				if (parameters == null) {
					parameters = bcr.getParametersFromString(cameraParameterThreeLaser);
				}
				BarCodeReader.Parameters newParameters = bcr.getParameters();
				String referenceSizes = parameters.get("preview-size-values");
				String readerSizes = newParameters.get("preview-size-values");
				// Plain string equality, so the same sizes listed in another order do not match.
				if (referenceSizes.equals(readerSizes)) {
					bcr.release();
					scannerId = i;
					break;
				}else
				{
					// A second chance: the reader's sizes are compared against the one-laser list.
					referenceSizes = bcr.getParametersFromString(cameraParameterOneLaser).get("preview-size-values");
					if (referenceSizes.equals(readerSizes)) {
						bcr.release();
						scannerId = i;
						break;
					}
				}

				// Released on no match so the next index can be opened.
				bcr.release();
			}

		}
		LogUtility_mtk.myLogDebug(TAG, "scannerid=" + scannerId);
		return scannerId;
	}
	
	/**
	 * Binder stub that hands every service TMsg to handlerMsg. open registers it only after
	 * SDL_API_Open reports success.
	 */
	private IZebraScannerCallback mIZebraScannerCallback =
            new IZebraScannerCallback.Stub() {
                public void onNotify(TMsg event) throws RemoteException {
					Log.e(TAG, "-------onNotify----------");
                    handlerMsg(event);
                }
            };

	/**
	 * Translates service messages into the length codes onDecodeComplete understands. Data passes
	 * its byte count, timeout passes 0 and cancel passes -1. Reset, timeout and unrecognised
	 * message types also stop the decode on the service.
	 */
	public void handlerMsg(TMsg event) throws RemoteException {

		Log.e(TAG, "handlerMsg:" + event.uMsgType);
		switch (event.uMsgType) {
			case 1048576: // device event
				// Only event 7 acts, by stopping the decode; events 5, 6 and unknown events are
				// just logged.
				switch (event.uEventType) {
					case 7:
						Log.e(TAG, "Scan Reset!\r\n");
						if (null != mIZebraScanner) {
							mIZebraScanner.SDL_API_StopDecode();
						}
						break;
					case 5:
						Log.e(TAG, "Scan Mode Changed!\r\n");
						break;
					case 6:
						Log.e(TAG, "Motion detect!\r\n");
						break;
					default:
						Log.e(TAG, "unknown event: " + event.uEventType);
						break;
				}
				break;
			case 65536: // barcode data
				// Exactly uMsgLenth bytes are copied out of ucBarCodeData. The UTF-8 string is
				// built only for the log; the raw bytes are what gets forwarded, even if decoding
				// them throws.
				byte data[] = new byte[event.uMsgLenth];
				try {
					for (int i = 0; i < event.uMsgLenth; i++) {
						data[i] = event.ucBarCodeData.get(i);
					}
					String testdata = new String(data, 0, event.uMsgLenth, "UTF-8");
					Log.e(TAG, "-handlerMsg---data = " + testdata);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (null != zebraDecodeCallback) {
					// uEventType is passed as the symbology and uMsgLenth as the length. A
					// zero-length data message would therefore be reported as a timeout.
					zebraDecodeCallback.onDecodeComplete(event.uEventType, event.uMsgLenth, data, null);
				}
				break;

			// The decode is stopped first, then length 0 is reported, which onDecodeComplete turns
			// into BarcodeEntity(0, decodeTime).
			case 131072: // decode timeout
				Log.e(TAG, "Decode Timeout!\n");
				
				if (null != mIZebraScanner) {
					mIZebraScanner.SDL_API_StopDecode();
				}
				if (null != zebraDecodeCallback) {
					zebraDecodeCallback.onDecodeComplete(-1, 0, null, null);
				}
				break;

			// Length -1 becomes BarcodeEntity(-1, decodeTime).
			case 262144: // decode canceled
				Log.e(TAG, "handlerMsg---------BCRDR_MSG_DECODE_CANCELED----zebraDecodeCallbackc=" + zebraDecodeCallback);
				if (null != zebraDecodeCallback) {
					zebraDecodeCallback.onDecodeComplete(-1, -1, null, null);
				}
				break;
			case 1024: // decode count
				Log.e(TAG, "BCRDR_MSG_DEC_COUNT: "+event.uEventType);
				break;				
			// Any other message type, besides being logged, stops the decode.
			default:
				Log.e(TAG, "Event ID: " + event.uMsgType + "," + event.uEventType);
				if (null != mIZebraScanner) {
					mIZebraScanner.SDL_API_StopDecode();
				}
				break;
		}
	}
	
	/**
	 * \if English open the device (The use of all methods must be carried out
	 * after the open success) \endif \if Chinese 操作设备(使用所有方法都必须要在open成功后进行) \endif
	 * 
	 * @param context
	 */
	public synchronized boolean open(Context context) {
		// An already open device returns true at once, keeping the current back end and context. A
		// null context returns false with no state changed.
		Log.e(TAG,"---------open----------isOpen ="+isOpen());
		if(this.isOpen()){
			LogUtility_mtk.myLogInfo(TAG, "open() 扫描头已经打开!");
			return true;
		}
		LogUtility_mtk.myLogInfo(TAG, "open()");
		if (context == null) {
			return false;
		}
		
		this.context = context;
		try {
			Log.e(TAG,"android version is " + Build.VERSION.SDK_INT);
			
			// Below Q, the reader is chosen by SDK. M through P choose by reader count, 5.0 and
			// 5.1 by getScannerIdFromCamera2, 4.3 and 4.4 open with only the context, and older
			// releases use the no-argument open.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					int allBcrNumber = BarCodeReader.getNumberOfReaders();
					LogUtility_mtk.myLogInfo(TAG,"[open] all bcr Number="+ allBcrNumber);
					// Three or more readers open index 2, two open index 1 and one opens index 0.
					// Zero readers leave bcr null, so open returns false at the bcr check below.
					if (allBcrNumber > 2) {
						bcr = BarCodeReader.open(2, context);
					} else if (allBcrNumber > 1) {
						bcr = BarCodeReader.open(1, context);
					} else if (allBcrNumber == 1) {
						bcr = BarCodeReader.open(0, context);
					}
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// scannerId is -1 when no reader matched, and it is passed to open unchanged.
					int scannerId = getScannerIdFromCamera2(context);
					LogUtility_mtk.myLogInfo(TAG, "mScannerId=" + scannerId);
					bcr = BarCodeReader.open(scannerId, context);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					bcr = BarCodeReader.open(context);
				} else {
					bcr = BarCodeReader.open();
				}
			} else if (null != mIZebraScanner) {
				// This branch covers a service already held from an earlier call. It expects the
				// open result to be the camera id it passed, and it drops the reference on any
				// failure so that the next open fetches the service again.
				if (mIZebraScanner.initNative() != 0) {
					Log.e(TAG, "iZebraScanner.initNative failed!");
					mIZebraScanner = null;
					return false;
				}
				// Same rule as the fresh-service block: Q gives 1, later releases give 0.
				int cameraId = isAndroidQ() ? 1 : 0;
				if (mIZebraScanner.SDL_API_Open(cameraId) == cameraId) {
					Log.e(TAG, "Zebra2Dsoft open success!");
					mIZebraScanner.setCallback(mIZebraScannerCallback);

					// Same four writes as the fresh-service path. Parameter 136 gets 50, which is
					// what setTimeOut writes for 5 seconds (timeOut*10). Parameter 138 gets 0, the
					// same write stopHandsFree makes.
					mIZebraScanner.SDL_API_SetNumParameter(764, 5);
					mIZebraScanner.SDL_API_SetNumParameter(765, 0);
					mIZebraScanner.SDL_API_SetNumParameter(138, 0);
					mIZebraScanner.SDL_API_SetNumParameter(136, 50);

					if (null == scanLed) {
						scanLed = ScanLedManage_mtk.getInstance().getScanLed();
					}
					if (null != scanLed) {
						scanLed.init(context);
					}
					// isIdle and the open flag are set last, after the callback and parameters, so
					// isOpen() turns true only on a fully configured scanner.
					isIdle.set(true);
					setOpen(true);
					Log.e(TAG, " power on success!");
					return true;
				}
				mIZebraScanner = null;
				return false;
			}
		} catch (Exception e) {
			// Any exception from the reader opens or from the held-service calls makes open return
			// false.
			LogUtility_mtk.myLogErr(TAG, "open() Exception=" + e.toString());
			return false;
		}

		// Below Q this block is skipped. On Q and later it runs when no service was held.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// no scanner service bound yet: fetch it and open the scanner through it
			try {
				mIZebraScanner = IZebraScanner.getService(true);
				if (mIZebraScanner.initNative() != 0) {
					Log.e(TAG, "iZebraScanner.initNative failed!");
					mIZebraScanner = null;
					return false;
				}
				// Success requires SDL_API_Open to return the id it was given. On SDK 30, for
				// example, ret must be 0.
				int cameraId = (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) ? 1 : 0;
				Log.e(TAG, "Zebra2Dsoft cameraId = " + cameraId);
				int ret = mIZebraScanner.SDL_API_Open(cameraId);
				Log.e(TAG, "Zebra2Dsoft open = " + ret);
				if (ret == cameraId) {
					Log.e(TAG, "Zebra2Dsoft open success!");
					mIZebraScanner.setCallback(mIZebraScannerCallback);

					mIZebraScanner.SDL_API_SetNumParameter(764, 5);
					mIZebraScanner.SDL_API_SetNumParameter(765, 0);
					mIZebraScanner.SDL_API_SetNumParameter(138, 0);
					mIZebraScanner.SDL_API_SetNumParameter(136, 50);

					if (null == scanLed) {
						scanLed = ScanLedManage_mtk.getInstance().getScanLed();
					}
					if (null != scanLed) {
						scanLed.init(context);
					}
					isIdle.set(true);
					setOpen(true);
					Log.e(TAG, "power on success!");
					return true;
				}
				Log.e(TAG, "Zebra2Dsoft open failed!");
				mIZebraScanner = null;
				return false;
			} catch (Exception e) {
				// The exception is only logged; control falls to the bcr check below.
				Log.e(TAG,"---------open----------" + e);
			}
		}

		if (bcr == null) {
			LogUtility_mtk.myLogInfo(TAG, "open() fail   bcr == null");
			return false;
		}
		// The decode callback is registered before any parameter write, so results from the first
		// startScan reach onDecodeComplete.
		bcr.setDecodeCallback(zebraDecodeCallback);
		LogUtility_mtk.myLogInfo(TAG, "-open() succ");
		
		// Unlike the service path, parameter 764 is not written here; the other three get the same
		// values.
		bcr.setParameter(765, 0);
		bcr.setParameter(138, 0);
		bcr.setParameter(136, 50);

		bcr.setDisplayOrientation(180);

		// 打开所有的条码类型
		bcr.enableAllCodeTypes();
		if (null == scanLed) {
			scanLed = ScanLedManage_mtk.getInstance().getScanLed();
		}
		if (null != scanLed) {
			scanLed.init(context);
		}
		// As on the service path, the state flags are set only once setup is done.
		isIdle.set(true);
		setOpen(true);
		return true;
	}

	/**
	 * \if English close the device \endif \if Chinese 关闭设备 \endif
	 */
	public synchronized void close() {
		// Both back ends are torn down independently. The LED is freed on either path.
		LogUtility_mtk.myLogInfo(TAG, "close()");
		// The service is closed, then deinitialised. A RemoteException from either call leaves
		// mIZebraScanner set and the open flag unchanged.
		if (mIZebraScanner != null) {
			try {
				mIZebraScanner.SDL_API_Close();
				mIZebraScanner.deinitNative();
				mIZebraScanner = null;
				isIdle.set(false);
				setOpen(false);
				if (null != scanLed) {
					scanLed.free();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Runs even after the service branch; with no reader it only logs.
		if (bcr != null) {
			LogUtility_mtk.myLogInfo(TAG, "close() being");
			bcr.release();
			bcr = null;
			isIdle.set(false);
			setOpen(false);
			
			if (null != scanLed) {
				scanLed.free();
			}
			LogUtility_mtk.myLogInfo(TAG, "close() succ");
		} else {
			LogUtility_mtk.myLogInfo(TAG, "close bcr == null");
		}
	}

	/**
	 * \if English start scan,Only when open success could to the operation
	 * (For example:startScan)\endif \if Chinese 开启扫描,必须是在open成功后才能进行操作(例:startScan)
	 * \endif
	 * 
	 * @return boolean
	 */
	public synchronized boolean startScan() {
		LogUtility_mtk.myLogInfo(TAG, "-startScan()");
		// The service path neither checks nor changes isIdle. It returns true once
		// SDL_API_StartDecode returns without throwing, whatever that call returns, and the result
		// arrives later through handlerMsg.
		if (mIZebraScanner != null) {
			try {
				startTime = System.currentTimeMillis();
				mIZebraScanner.SDL_API_StartDecode();
				return true;
			} catch (Exception e) {
				// fall back to the BarCodeReader path
			}
		}
		if (bcr != null) {
			// Only one reader decode at a time. isIdle is cleared before startDecode so
			// overlapping calls return false, and it is restored on a non-zero result so a later
			// call can retry.
			if (isIdle.get()) {
				isIdle.set(false);
				LogUtility_mtk.myLogDebug(TAG, "moto scan()");
				// Stamped before the start call, so decodeTime includes the start latency.
				startTime = System.currentTimeMillis();
				int result = bcr.startDecode();
				LogUtility_mtk.myLogInfo(TAG, "startScan()  reuslt=" + result);
				if (result == 0) {
					return true;
				} else {
					LogUtility_mtk.myLogDebug(TAG, "moto scan() fail");
					isIdle.set(true);
					return false;
				}
			} else {
				LogUtility_mtk.myLogInfo(TAG, "startScan()  isIdle.get()=" + isIdle.get());
			}
		} else {
			LogUtility_mtk.myLogInfo(TAG, "startScan()  bcr==null");
		}

		return false;
	}

	/**
	 * \if English stop scan \endif \if Chinese 停止扫描 \endif
	 */
	public synchronized void stopScan() {
		LogUtility_mtk.myLogInfo(TAG, "stopScan()");
		// Returns without touching isIdle; the service's cancel message later reaches
		// onDecodeComplete, which sets it.
		if (mIZebraScanner != null) {
			try {
				mIZebraScanner.SDL_API_StopDecode();
				return;
			} catch (Exception e) {
				// fall back to the BarCodeReader path
			}
		}
		if (bcr != null) {
			LogUtility_mtk.myLogDebug(TAG, "bcr.stopDecode()");
			// isIdle is set true as soon as stopDecode returns, without waiting for the cancel
			// callback.
			bcr.stopDecode();
			isIdle.set(true);
		} else {
			LogUtility_mtk.myLogInfo(TAG, "stopScan()  bcr==null");
		}
	}

	/**
	 * \if English set Decode Callback (Use this callback to receive an analysis
	 * information) \endif \if Chinese 设置解码回调（使用该回调来接收解析信息）对应的分析回调方法
	 * \endif
	 * 
	 * @param callback
	 */
	public void setDecodeCallback(DecodeCallback callback) {
		// Not synchronized; the new listener takes effect for the next completion, and null
		// silences results.
		scanCallbackListener = callback;
	}

	/**
	 * \if English set parameter \endif \if Chinese 设置参数 \endif
	 * 
	 * @param paramNum
	 * @param paramVal
	 * @return
	 */
	public synchronized boolean setParameter(int paramNum, int paramVal) {
		LogUtility_mtk.myLogDebug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
		if (mIZebraScanner != null) {
			try {
				// A service result of -1 counts as failure and falls through to the reader, where
				// only 0 means success. Returns false when neither back end accepts the write.
				int ret = mIZebraScanner.SDL_API_SetNumParameter(paramNum, paramVal);
				if(ret != -1)
				{
					return true;
				}
			} catch (RemoteException e) {
			}
		}
		
		if (bcr != null) {
			if (bcr.setParameter(paramNum, paramVal) == 0) {
				LogUtility_mtk.myLogDebug(TAG, "setParameter()  success");
				return true;
			} else {
				LogUtility_mtk.myLogDebug(TAG, "setParameter()  fail");
			}
		}
		return false;
	}
	
	public boolean setParameter(int paramNum, String paramVal) {
		LogUtility_mtk.myLogDebug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);

		if (mIZebraScanner != null) {
			try {
				// Same service-then-reader pattern as the int overload, but this method is not
				// synchronized.
				int ret = mIZebraScanner.SDL_API_SetStrParameter(paramNum, paramVal);
				if(ret != -1)
				{
					return true;
				}
			} catch (RemoteException e) {
			}
		}
		
		if (bcr != null) {
			if (bcr.setParameter(paramNum, paramVal) == 0) {
				LogUtility_mtk.myLogDebug(TAG, "setParameter()  success");
				return true;
			} else {
				LogUtility_mtk.myLogDebug(TAG, "setParameter()  fail");
			}
		}
		return false;
	}

	/**
	 * \if English get parameter by {@linkplain #setParameter} \endif
	 * \if Chinese 获取参数通过 {@linkplain #setParameter} 方法设置 \endif
	 * 
	 * @param paramNum
	 * @return
	 */
	public int getNumParameter(int paramNum) {
		LogUtility_mtk.myLogDebug(TAG, "getNumParameter  paramNum=" + paramNum);
		if (mIZebraScanner != null) {
			try {
				// The service value is returned as is. The -1 returned when neither back end
				// exists cannot be told apart from a parameter whose value is -1.
				return mIZebraScanner.SDL_API_GetNumParameter(paramNum);
			} catch (RemoteException e) {
			}
		}
		if (bcr != null) {
			int value = bcr.getNumParameter(paramNum);
			LogUtility_mtk.myLogDebug(TAG, "getNumParameter  value=" + value);
			return value;
		}
		return -1;
	}
	
	public String getStrParameter(int paramNum) {
		LogUtility_mtk.myLogDebug(TAG, "getNumParameter  paramNum=" + paramNum);

		if (mIZebraScanner != null) {
			try {
				// Same order as getNumParameter; with no back end the string "-1" is returned.
				return mIZebraScanner.SDL_API_GetStrParameter(paramNum);
			} catch (RemoteException e) {
			}
		}

		if (bcr != null) {
			String value = bcr.getStrParameter(paramNum);
			LogUtility_mtk.myLogDebug(TAG, "getNumParameter  value=" + value);
			return value;
		}
		return "-1";
	}

	/**
	 * \if English Start HandsFree Mode \endif \if Chinese
	 * 开始免提模式，该模式下通过按键、自动检测等方式开始和结束扫描，无需调用 startScan() 和 stopScan()\endif
	 */
	public boolean startHandsFree() {
		LogUtility_mtk.myLogDebug(TAG, "startHandsFree()");

		if (mIZebraScanner != null) {
			try {
				// The service receives 6 and the reader 7. Service success is any ret of 0 or
				// more, while reader success is only 0.
				int ret = mIZebraScanner.SDL_API_StartHandsfreeDecode(6);
				return ret >= 0 ? true : false;
			} catch (RemoteException e) {
			}
		}

		if (bcr != null) {
			int ret = bcr.startHandsFreeDecode(7);
			LogUtility_mtk.myLogDebug(TAG, "startHandsFree ret= " + ret);
			if (ret == 0)
				return true;
		}
		return false;
	}

	/**
	 * \if English Start HandsFree Mode end \endif \if Chinese 结束免提模式 \endif
	 */
	public boolean stopHandsFree() {
		LogUtility_mtk.myLogDebug(TAG, "stopHandsFree()");
		if (mIZebraScanner != null) {
			try {
				// Ending hands-free is a write of 0 to parameter 138 on whichever back end
				// answers.
				int ret = mIZebraScanner.SDL_API_SetNumParameter(138, 0);
				return ret >= 0 ? true : false;
			} catch (RemoteException e) {
			}
		}

		// Reached when the service is absent or its call threw.
		if (bcr == null)
			return false;
		int ret = bcr.setParameter(138, 0);
		LogUtility_mtk.myLogDebug(TAG, "stopHandsFree ret= " + ret);
		if (ret == 0)
			return true;
		return false;
	}

	public String getStrProperty(int propNum) {
		LogUtility_mtk.myLogDebug(TAG, "getStrProperty() propNum=" + propNum);
		if (mIZebraScanner != null) {
			try {
				// Returns null when neither back end is present.
				return mIZebraScanner.SDL_API_GetStrProperty(propNum);
			} catch (RemoteException e) {
			}
		}

		return bcr != null ? bcr.getStrProperty(propNum) : null;
	}

	/**
	 * \if English set scan timeOut value \endif \if Chinese 设置解码超时 \endif
	 * 
	 * @param timeOut 1~10(s)
	 */
	public void setTimeOut(int timeOut) {
		LogUtility_mtk.myLogDebug(TAG, "setTimeOut() timeOut= " + timeOut);
		// The range check throws before any write. For example, 3 seconds writes 30 to parameter
		// 136.
		if (timeOut < 1 || timeOut > 10) // 1~10s
			throw new IllegalArgumentException("invalid argument!");

		// Applied to the scanner service when held, and to the BarCodeReader only while idle.
		if (mIZebraScanner != null) {
			try {
				mIZebraScanner.SDL_API_SetNumParameter(136, timeOut * 10);
			} catch (RemoteException e) {
			}
		}
		// While a reader decode or picture is in flight, the reader write is skipped silently.
		if (bcr != null && isIdle.get()) {
			bcr.setParameter(136, timeOut * 10);
		}
	}
	
	@Override
	public void setPreviewDisplay(Surface surface){
		// Reader only; on the service path, or while busy, the surface is ignored.
		if(bcr != null){
			if(isIdle.get()){
				bcr.setPreviewDisplay2(surface);
			}else{
				LogUtility_mtk.myLogDebug(TAG, "setPreviewDisplay()  isIdle.get()==false");	
			}
		}else{
			LogUtility_mtk.myLogDebug(TAG, "setPreviewDisplay()  bcr ==null");
		}
	}

	@Override
	public void stopPreview() {
		if(bcr != null){
			if(isIdle.get()){
				bcr.stopPreview();
			}else{
				LogUtility_mtk.myLogDebug(TAG, "takePicture()  isIdle.get()==false");
			}
		}else{
			LogUtility_mtk.myLogDebug(TAG, "stopPreview()  bcr ==null");
		}
		// isIdle is set true in every case, including when the reader is busy or absent, which
		// also clears a pending picture's busy state.
		isIdle.set(true);
	}

	@Override
	public void startPreview() {
		if(bcr != null){
			// Starts only when idle and leaves isIdle unchanged.
			if(isIdle.get()){
				bcr.startPreview();
			}else{
				LogUtility_mtk.myLogDebug(TAG, "takePicture()  isIdle.get()==false");	
			}
		}else{
			LogUtility_mtk.myLogDebug(TAG, "stopPreview()  bcr ==null");
		}
	}
	

	@Override
	public void takePicture(IBarcodePictureCallback callback) {
		if(bcr != null){
			if(isIdle.get()){
				// The reader is marked busy before the request; ZebraPictureCallback sets it idle
				// again. The stored callback replaces any earlier one.
				isIdle.set(false);
				pictureCallback = callback;
				bcr.takePicture(zebraPictureCallback);	
			}else{
				LogUtility_mtk.myLogDebug(TAG, "takePicture()  isIdle.get()==false");
			}
		}else{
			LogUtility_mtk.myLogDebug(TAG, "takePicture()  bcr ==null");
		}
	}

	@Override
	public void startVideo(IBarcodeVideoCallback callback) {
		if(bcr != null){
			// Video does not mark the reader busy, so startScan and takePicture remain allowed
			// while frames arrive.
			if(isIdle.get()){
				videoCallback = callback;
				bcr.startVideoCapture(zebraVideoCallback);
			}else{
				LogUtility_mtk.myLogDebug(TAG, "startVideo()  isIdle.get()==false");
			}
		}else{
			LogUtility_mtk.myLogDebug(TAG, "startVideo()  bcr ==null");
		}
	}

	/**
	 * Forwards each reader frame to the callback stored by startVideo; frames are dropped while it
	 * is null.
	 */
	class ZebraVideoCallback implements BarCodeReader.VideoCallback{

		@Override
		public void onVideoFrame(int format, int width, int height, byte[] data, BarCodeReader reader) {
			LogUtility_mtk.myLogDebug(TAG, "onVideoFrame()  format ="+format);
			if(videoCallback != null)
				videoCallback.onVideoFrame(format, width, height, data);
		}
	}
	
	class ZebraPictureCallback implements BarCodeReader.PictureCallback{

		@Override
		public void onPictureTaken(int format, int width, int height, byte[] data, BarCodeReader reader) {
			LogUtility_mtk.myLogDebug(TAG, "onPictureTaken()  format ="+format);
			// Idle is restored before the user callback runs, so that callback can start another
			// reader operation.
			isIdle.set(true);
			if(pictureCallback != null)
				pictureCallback.onPictureTaken(format, width, height, data);
		}
	}
	
	/**
	 * Single completion sink for both back ends, called by the reader and by handlerMsg.
	 */
	private class ZebraDecodeCallback implements BarCodeReader.DecodeCallback {
		@Override
		public void onEvent(int event, int info, byte[] data,
				BarCodeReader reader) {
			// reader events are ignored
		}


		@Override
		public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
			Log.e(TAG, "ZebraDecodeCallback-----onDecodeComplete---length ="+length + ",symbology=" + symbology);
			LogUtility_mtk.myLogDebug(TAG, "onDecodeComplete()");
			// Reset first, so every outcome, including the early -3 return, frees the reader for
			// the next startScan.
			isIdle.set(true);
			
			// Length -3 ends here with no listener call.
			if(length==-3){
				LogUtility_mtk.myLogDebug(TAG, "onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
				return;
			}
			
			
			if (scanCallbackListener != null) {
				int decodeTime = (int) (System.currentTimeMillis() - startTime);
				if (length > 0) {
					// Trimmed to length, so with length 12 the entity holds exactly 12 bytes.
					byte[] barcodeData = Arrays.copyOf(data, length);
					if (LogUtility_mtk.isDebug()) {
						LogUtility_mtk.myLogDebug(TAG, "onDecodeComplete success decodeTime=" + decodeTime + " symbology=" + symbology);
						LogUtility_mtk.myLogDebug(TAG, "onDecodeComplete success barcodeData=" + new String(barcodeData));
					}
					if (scanLed != null)
						scanLed.blink();
					
					BarcodeEntity entity = new BarcodeEntity();
					entity.setBarcodeBytesData(barcodeData);
					// Decoded with the platform default charset, unlike the UTF-8 used in
					// handlerMsg's log.
					entity.setBarcodeData(new String(barcodeData, 0, barcodeData.length));
					entity.setDecodeTime(decodeTime);
					// Result codes follow length: any positive length gives 1, 0 gives 0, -1 gives
					// -1, and any other value gives -2. For example, length -2 gives -2.
					entity.setResultCode(1);
					entity.setBarcodeSymbology(symbology);
					scanCallbackListener.onDecodeComplete(entity);
				} else if (length == 0) {
					LogUtility_mtk.myLogDebug(TAG, "onDecodeComplete timeout decodeTime=" + decodeTime + " symbology=" + symbology);
					BarcodeEntity entity = new BarcodeEntity(0, decodeTime);
					scanCallbackListener.onDecodeComplete(entity);
				} else if (length == -1) {
					LogUtility_mtk.myLogDebug(TAG, "onDecodeComplete cancel decodeTime=" + decodeTime + " symbology=" + symbology);
					BarcodeEntity entity = new BarcodeEntity(-1, decodeTime);
					scanCallbackListener.onDecodeComplete(entity);
				} else {
					LogUtility_mtk.myLogDebug(TAG, "onDecodeComplete faile decodeTime=" + decodeTime + " symbology=" + symbology);
					BarcodeEntity entity = new BarcodeEntity(-2, decodeTime);
					scanCallbackListener.onDecodeComplete(entity);
				}
			} else {
				LogUtility_mtk.myLogDebug(TAG, "onDecodeComplete == null");
			}

		}
	}

}
