/*
 * Wraps the native Honeywell decoder library behind the BarcodeDecoder API as a single shared
 * instance. open() connects the library on the main looper, starts one ThreadScan worker, applies
 * exposure settings, registers the keep-going listener, marks the decoder open and sets up the
 * scan LED. startScan() sets the worker's isScaning flag and wakes it; the worker blocks in
 * waitForDecode and then posts a Message to a main-looper Handler, which builds a BarcodeEntity
 * for the DecodeCallback. stopScan() and close() clear that flag, and the listener reports it back
 * to the library so a running wait can stop. The remaining public methods forward configuration to
 * the Decoder and mostly log and swallow DecoderException.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.hsm.barcode.DecodeWindowing;
import com.hsm.barcode.Decoder;
import com.hsm.barcode.DecoderException;
import com.hsm.barcode.DecoderListener;
import com.hsm.barcode.ImagerProperties;
import com.hsm.barcode.SymbologyConfig;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;
import com.zebra.adc.decoder.SymbologyConfiguration;

/**
 * 霍尼韦尔模块
 */
public class Honeywell2DSoftDecoder_mtk extends BarcodeDecoder {
	private static String TAG = "Honeywell2DDecoder";
	
	static {
		// Runs once at class load, before the singleton below is built. On SDK 28 or later it
		// loads one library; below that it loads three, in this order. When the flag is false,
		// nothing is loaded here.
		if(DeviceConfiguration_mtk.isLoadLibrary) {
			LogUtility_mtk.myLogInfo(TAG,"2D library being");
			if (Build.VERSION.SDK_INT >= 28) {
				LogUtility_mtk.myLogInfo(TAG,"HSMDecoderBAPI");
				System.loadLibrary("HSMDecoderBAPI");
			}else {
				System.loadLibrary("HsmKil");
				System.loadLibrary("HHPScanInterface");
				System.loadLibrary("HSMDecoderAPI");
			}
		}else{
			LogUtility_mtk.myLogInfo(TAG,"不加载so");
		}
	};

	/**
	 * Static initializers run in textual order, so the libraries above are loaded before this
	 * constructor runs. The instance field decoder is therefore created after the load.
	 */
	private static  Honeywell2DSoftDecoder_mtk honeywell2dScanBarcode = new  Honeywell2DSoftDecoder_mtk();
	private Honeywell2DSoftDecoder_mtk()
	{}
	public static Honeywell2DSoftDecoder_mtk getInstance()
	{
		return honeywell2dScanBarcode;
	}
	private Decoder decoder = new Decoder();
	/**
	 * Static value passed to setExposureMode on every open().
	 */
	private static int g_exposureMode = 2;
	private static boolean bEZDL = false;
	private ThreadScan threadScan = null;
	/**
	 * Set by setDecodeCallback and read on the main thread by the handler. While it is null,
	 * results are only logged.
	 */
	private BarcodeDecoder.DecodeCallback scanCallbackListener = null;
	private BarcodeDecoderListener decoderListener = new BarcodeDecoderListener();
	private SymbologyConfiguration symbology = new SymbologyConfiguration();
	/**
	 * Held in milliseconds. setTimeOut limits it to 1000–10000.
	 */
	private int timeOut = 10 * 1000;//超时时间设置，默认10秒
	/**
	 * Reset before each waitForDecode. Each reported decode time is measured from this value.
	 */
	private long startTime = System.currentTimeMillis();
	
	/**
	 * Fetched lazily in open(), initialised on each open and freed in close().
	 */
	private ScanLed scanLed = null;
	
	/**
	 * Synchronized with close/startScan/stopScan. A second call while open returns true without
	 * repeating any setup.
	 */
	@Override
	public synchronized boolean open(final Context context) {
		if(isOpen())
		{	
			LogUtility_mtk.myLogInfo(TAG,"open() 扫描头已经打开!");
			return true;			
		}
		
		if(context == null)	return false;
		try
		{
			LogUtility_mtk.myLogInfo(TAG,"HSM open begin");
			// connectDecoderLibrary always runs on the main thread. From another thread it is
			// posted, and open() does not wait for it: the steps below run at once, and a failure
			// in the posted task is only logged.
			if(Looper.getMainLooper() == Looper.myLooper())
			{
				LogUtility_mtk.myLogInfo(TAG,"HSM MainLooper");
				decoder.connectDecoderLibrary();
			}
			else
			{
				LogUtility_mtk.myLogInfo(TAG,"HSM MainLooper --- 2");
				new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	try
                    	{
                    		decoder.connectDecoderLibrary();
                    	}catch(Exception e){
                    		LogUtility_mtk.myLogInfo(TAG,"HSM ==> connectDecoderLibrary ex="+e.toString());
                    	}
                    }
                });
			}
			
			// Only one worker exists per open. close() sets this to null, so a later open() starts
			// a fresh thread.
			if(threadScan == null){
				threadScan = new ThreadScan(context);
				Thread thread = new Thread(threadScan);
				thread.start();
			}
			
			// The two values are passed to the decoder as given. A DecoderException here is logged
			// and does not make open() fail.
			int[] exposureSettings = new int[2];
			try {
				// set the exposure mode and setting, needed for all scans
				exposureSettings[0] = 0x04;
				exposureSettings[1] = 130;
				decoder.setExposureSettings(exposureSettings);
				decoder.setExposureMode(g_exposureMode);
			} catch (DecoderException e) {
				LogUtility_mtk.myLogErr(TAG,e.getMessage());
			}
			
			LogUtility_mtk.myLogInfo(TAG,"HSM open ok");
			// The listener is registered so the library can poll onKeepGoingCallback during a
			// decode.
			decoder.setDecoderListeners(decoderListener);
			// Set before the LED setup because scanBarcode() and the worker loop both check
			// isOpen().
			setOpen(true);
			
			if(scanLed == null){
				scanLed = ScanLedManage_mtk.getInstance().getScanLed();
			}
			if(scanLed != null){
				scanLed.init(context);
			}
			return true;
			
		}
		catch(Exception ex)
		{
			// Any other exception leaves the decoder marked closed and makes open() return false.
			setOpen(false);
			LogUtility_mtk.myLogErr(TAG,ex.getMessage());
		}
		return false;
	}
	
	@Override
	public synchronized void close()
	{
		LogUtility_mtk.myLogInfo(TAG,"close begin");
		// exitThread() clears both worker flags and wakes the thread. The loop then checks
		// getIsScaning up to 100 times, 10 ms apart, so it waits at most about one second.
		if (threadScan != null)
		{
			threadScan.exitThread();
			int k = 0;
			for(; k< 100; ++k){
				LogUtility_mtk.myLogInfo(TAG,"close   k ="+k);
				try {
					if (!threadScan.getIsScaning())	break;
					else Thread.sleep(10);	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Only the reference is dropped. The worker thread leaves its loop by itself once
			// isRuning is false.
			threadScan = null;
		}else{
			LogUtility_mtk.myLogInfo(TAG,"close threadScan == null");
		}
		
		// A disconnect failure is only logged. setOpen(false) and the LED release below run either
		// way.
		if(decoder != null){
			try {
				decoder.disconnectDecoderLibrary();
				LogUtility_mtk.myLogInfo(TAG,"close() succ");
			} catch (DecoderException e) {
				LogUtility_mtk.myLogErr(TAG,e.getMessage());
			}
		}else{
			LogUtility_mtk.myLogInfo(TAG,"close decoder == null");
		}
		setOpen(false);
		
		if(scanLed != null){
			scanLed.free();
		}
		
		LogUtility_mtk.myLogInfo(TAG,"close end");
	}
	

	@Override
	public synchronized boolean startScan() {
		// Returns false when there is no worker (never opened, or closed), when the decoder is not
		// open, or when a scan is already in progress.
		if(threadScan!=null){
			LogUtility_mtk.myLogDebug(TAG,"startScan()");
			return threadScan.scanBarcode();
		}else{
			LogUtility_mtk.myLogDebug(TAG,"threadScan==null");
			return false;
		}	
	}
	
	@Override
	public synchronized void stopScan() {
		// Only clears the flag. A wait already running in the library learns of it through
		// onKeepGoingCallback.
		if(threadScan!=null){
			LogUtility_mtk.myLogDebug(TAG,"stopScan()");
			threadScan.stopBarcode();
		}else{
			LogUtility_mtk.myLogDebug(TAG,"threadScan==null");
		}
	}

	/**
	 * The library calls these during a decode. Returning the worker's isScaning lets stopBarcode()
	 * and exitThread() end a wait early. With no worker, they return true.
	 */
	private class BarcodeDecoderListener implements DecoderListener
	{
		@Override
		public boolean onKeepGoingCallback() {
			if(threadScan!=null)
			{
				LogUtility_mtk.myLogDebug(TAG,"getIsScaning()="+threadScan.getIsScaning());
				return threadScan.getIsScaning();
			}
			else
			{
				return true;
			}
		}

		@Override
		public boolean onMultiReadCallback() {
			if(threadScan!=null)
			{
				LogUtility_mtk.myLogDebug(TAG,"getIsScaning()="+threadScan.getIsScaning());
				return threadScan.getIsScaning();
			}
			else
			{
				return true;
			}
		}
		
	}
	
	/**
	 * Worker that sleeps on object until scanBarcode() or exitThread() notifies it. It then runs
	 * one decode and hands the outcome to handler on the main looper.
	 */
	private class ThreadScan implements Runnable
	{

		/**
		 * The loop runs while this is true. Only exitThread() clears it.
		 */
		private boolean isRuning = false;
		/**
		 * Volatile because it is written on the caller's thread and read by the worker, by close()
		 * and by the listener callbacks.
		 */
		private volatile boolean isScaning = false;
		private Context context;
		private Object object = new Object();
		private Handler handler;
		
		/**
		 * Used as msg.what. The handler turns error into result code -3, cancel into -1, timeout
		 * into 0 and success into 1 in the BarcodeEntity.
		 */
		private final int flag_success = 1;
		private final int flag_error = -2;//解码错误
		private final int flag_timeOut = 0;//解码超时
		private final int flag_cancel = -1;//解码取消
	
		
		public ThreadScan(Context context)
		{
			this.context = context;
			isRuning = true;
			isScaning = false;
			
			// Built on the context's main looper, so onDecodeComplete and the LED blink always run
			// on the main thread, whichever thread sent the message.
			handler = new Handler(context.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case flag_error:
					{
						int decodeTime = msg.arg2;
						LogUtility_mtk.myLogDebug(TAG,"handler decode fail decodeTime="+decodeTime);
						if(scanCallbackListener != null){
							BarcodeEntity barcodeEntity = new BarcodeEntity(-3, decodeTime);
							scanCallbackListener.onDecodeComplete(barcodeEntity);
						}else{
							LogUtility_mtk.myLogDebug(TAG,"handler scanCallbackListener ==  null");
						}
						break;
					}
					case flag_cancel:
					{
						//执行取消解码
						int decodeTime = msg.arg2;
						LogUtility_mtk.myLogDebug(TAG,"handler decode cancel   decodeTime="+decodeTime);
						if(scanCallbackListener != null){
							BarcodeEntity barcodeEntity = new BarcodeEntity(-1, decodeTime);
							scanCallbackListener.onDecodeComplete(barcodeEntity);
						}else{
							LogUtility_mtk.myLogDebug(TAG,"handler scanCallbackListener ==  null");
						}
						break;
					}
					case flag_timeOut:
					{
						int decodeTime = msg.arg2;
						LogUtility_mtk.myLogDebug(TAG,"handler decode fail timeOut   decodeTime="+decodeTime);
						if(scanCallbackListener != null){
							BarcodeEntity barcodeEntity = new BarcodeEntity(0, decodeTime);
							scanCallbackListener.onDecodeComplete(barcodeEntity);
						}else{
							LogUtility_mtk.myLogDebug(TAG,"handler scanCallbackListener ==  null");
						}
						break;
					}
					case flag_success:
					{
						// 成功读码
						LogUtility_mtk.myLogDebug(TAG,"handler decode success");
						if(scanCallbackListener != null){
							// The success message carries the raw bytes in obj, the barcode ID in
							// arg1 and the decode time in arg2.
							byte[] resultByte = (byte[])msg.obj;
							if(LogUtility_mtk.isDebug() == true){
								int barcodeId = msg.arg1;
								int decodeTime = msg.arg2;
								LogUtility_mtk.myLogDebug(TAG,"handler barcodeId ="+barcodeId);
								LogUtility_mtk.myLogDebug(TAG,"handler decodeTime ="+decodeTime);
								LogUtility_mtk.myLogDebug(TAG,"handler barcode ="+new String(resultByte, 0, resultByte.length));
							}
							
							// The LED blinks before the callback runs.
							if(scanLed != null){
								scanLed.blink();
							}
							
							BarcodeEntity barcodeEntity = new BarcodeEntity();
							barcodeEntity.setBarcodeBytesData(resultByte);
							// new String(byte[], int, int) decodes with the platform default
							// charset. The raw bytes are kept separately in the entity.
							String barcodeData = new String(resultByte, 0, resultByte.length);
							barcodeEntity.setBarcodeData(barcodeData);
							
							int decodeTime = msg.arg2;
							barcodeEntity.setDecodeTime(decodeTime);
							barcodeEntity.setResultCode(1);
							int barcodeId = msg.arg1;
							barcodeEntity.setBarcodeSymbology(barcodeId);
							scanCallbackListener.onDecodeComplete(barcodeEntity);
						}else{
							LogUtility_mtk.myLogDebug(TAG,"handler scanCallbackListener ==  null");
						}
						break;
					}
					}
				}
				
			};
		}	
		
		private void waitScanBarcode()
		{
			// Runs one decode only when a trigger is pending. Otherwise it just logs, for example
			// when the worker is woken by exitThread().
			if(isScaning)
			{
				Message msg = null;
				// 其他结果，handler中不处理
				int status = 2;
				try 
				{
					LogUtility_mtk.myLogInfo(TAG,"decoder timeOut="+timeOut );
					startTime = System.currentTimeMillis();
					// Blocks the worker for up to timeOut ms. timeOut is re-read on each call, so
					// setTimeOut applies from the next scan.
					decoder.waitForDecode(timeOut);
					byte[] resultByte = decoder.getBarcodeByteData();//读码结果数据
					int resultLeng = decoder.getBarcodeLength();//读码数据长读
					byte barcodeID = decoder.getBarcodeCodeID();//获取读码类型
					LogUtility_mtk.myLogInfo(TAG,"scan resultLeng="+resultLeng);
					// Counts as success only when both the reported length and the byte array are
					// non-empty. Otherwise control falls through to the status message below, with
					// status still 2.
					if(resultLeng>0 && resultByte!= null && resultByte.length > 0)
					{	
						if(handler != null){
							// For example, startTime 1000 and a finish at 1350 give arg2 = 350 ms.
							int decodeTime= (int)(System.currentTimeMillis() - startTime);
							msg = handler.obtainMessage();
							msg.what = flag_success;
							msg.arg1 = barcodeID;
							msg.arg2 = decodeTime;
							msg.obj = resultByte;
							
							handler.sendMessage(msg);
						}else{
							LogUtility_mtk.myLogDebug(TAG,"handler==null");
						}
						
					}
				} catch (DecoderException e) {
					LogUtility_mtk.myLogErr(TAG,"霍尼扫描头出现异常 DecoderException " + e.getErrorCode());
					// Error code 5 maps to timeout, 11 to cancel and 6 to error. Any other code
					// leaves status at 2, which no handler case handles.
					if(e.getErrorCode() == 5)//ERROR_READ_TIMED_OUT
						status = flag_timeOut;
					else if(e.getErrorCode() == 11)
					{
						status = flag_cancel;
					}
					else if(e.getErrorCode() == 6)//ERROR_BAD_IMAGE
					{
						status = flag_error;
						LogUtility_mtk.myLogErr(TAG,"出现 RESULT_ERR_NOIMAGE 异常!");	
					}
				}
				
				// msg is null only when no success message was sent. In that case the status is
				// posted, together with the elapsed time.
				if(msg == null && handler != null){
					int decodeTime = (int)(System.currentTimeMillis() - startTime);
					msg = handler.obtainMessage();
					msg.what = status;
					msg.arg2 = decodeTime;
					handler.sendMessage(msg);
				}
			
				// Clearing the flag here lets the next scanBarcode() through and makes
				// getIsScaning() false for close().
				isScaning = false;
			}
			else
			{
				LogUtility_mtk.myLogDebug(TAG,"扫描中!");
			}	
		}
		
		private boolean scanBarcode()
		{
			LogUtility_mtk.myLogDebug(TAG,"scanBarcode");
			// The flag is set before notifyAll so that the woken worker sees a pending trigger.
			// The check and the set are not atomic on their own; startScan() being synchronized
			// keeps its callers serial.
			if(isOpen() == false)
			{
				//没有打开扫描头
				LogUtility_mtk.myLogDebug(TAG,"扫描头未打开");
				return false;
			}
			else if(isScaning == true)
			{	
				//正在扫描，不能重复触发扫描
				LogUtility_mtk.myLogDebug(TAG,"还在扫描中!");
				return false;
			}
			
			isScaning = true;//触发扫描
			
			synchronized (object) 
			{
				object.notifyAll();
			}
			return true;
		}
		
		/**
		 * Does not interrupt the worker. The running waitForDecode sees the cleared flag through
		 * the listener.
		 */
		private void stopBarcode() {
			LogUtility_mtk.myLogDebug(TAG,"stopBarcode");
			isScaning = false;				
		}

		/**
		 * Both flags are cleared before notifying, so the worker wakes, skips the decode and ends
		 * its while loop.
		 */
		private void exitThread()
		{
			LogUtility_mtk.myLogDebug(TAG,"exitThread");
			isScaning = false;		
			isRuning = false;	
			
			synchronized (object) 
			{
				object.notifyAll();
			}
		}
		@Override
		public void run() {
			// Each pass waits while idle, then tries one decode. A wake-up with no trigger pending
			// just passes through waitScanBarcode.
			while(isRuning)
			{
				
				synchronized (object) 
				{
					try {
						 // The wait has no real limit. Only the notifyAll calls in scanBarcode()
						 // and exitThread(), or an interrupt, wake this thread; a trigger or exit
						 // that came before it (a startScan() right after open()) is not waited for.
						 if (!isScaning && isRuning)
						 object.wait(Integer.MAX_VALUE);//C.wait() ，C线程就会停止运行，直到被唤醒  		
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				LogUtility_mtk.myLogInfo(TAG,"waitScanBarcode");
				// When closed, the pass does nothing and the loop goes back to waiting.
				if(isOpen())
				{
					waitScanBarcode();
				}
				else
				{
					LogUtility_mtk.myLogDebug(TAG,"扫描头未打开!");	
				}
			}
			
		}

		/**
		 * Read by close() and by both listener callbacks.
		 */
		public boolean getIsScaning()
		{
			return isScaning;
		}
	}
	@Override
	public void setDecodeCallback(DecodeCallback callback) {
		this.scanCallbackListener = callback;
	}

	@Override
	public void setTimeOut(int second) {
		LogUtility_mtk.myLogDebug(TAG,"setTimeOut()  timeOut="+second);
		// Only 1 to 10 seconds are accepted, for example 3 becomes 3000 ms. Any other value
		// throws, and the previous timeout stays.
		if(second < 1 || second > 10)
		{
			throw new IllegalArgumentException("invalid argument!");
		}else{
			timeOut = second*1000;
		}
	}

	/**
	 * Any exception from the calls below makes this method return an error string instead of
	 * partial information.
	 */
	@Override
	public String getDecoderSVersionInfo() {
		StringBuilder builder = new StringBuilder();
		String strEngineInfo = "", strDecoderVersion = "", strDclVersion = "";
        try
        {
            String tempInfo = decoder.getDecoderRevision();
            // Keeps the text after the first colon and drops the last character, for example
            // "Rev:abc)" becomes "abc". If there is no colon, indexOf returns -1 and the text is
            // kept from position 0.
            strEngineInfo = tempInfo.substring(tempInfo.indexOf(":") + 1, tempInfo.length() - 1);
            tempInfo = decoder.getControlLogicRevision();
            strDecoderVersion = tempInfo.substring(tempInfo.indexOf(":") + 1, tempInfo.length() - 1);
            
            LogUtility_mtk.myLogDebug(TAG, "Get imager props...");
            ImagerProperties imagerProperties = new ImagerProperties();
            decoder.getImagerProperties(imagerProperties);
            Log.d(TAG, "...Return from imager props");

            builder.append("== Engine Information ==\n")

                   .append("EngineID: ").append("0x").append(Integer.toHexString(imagerProperties.FirmwareEngineID)).append("(").append(decoder.getEngineID())
                   .append(")\nS/N: ").append(decoder.getEngineSerialNumber())
                   .append("\nPSoC Rev: ").append(decoder.getPSOCMajorRev()).append(".").append(decoder.getPSOCMinorRev())
                   .append("\nCols: ").append(imagerProperties.Columns).append(" Rows: ").append(imagerProperties.Rows)
                   .append("\nAimerType: ").append(imagerProperties.AimerType).append(" Optics: ").append(imagerProperties.Optics)
                   .append("\n\n== Revision Information ==\n")
                   .append("API: ").append(decoder.getAPIRevision())
                   .append("\nDecoder: ").append(strEngineInfo)
                   .append("\nDCL: ").append(strDecoderVersion)
                   .append("\nScan Driver: ").append(decoder.getScanDriverRevision());
        }
        catch (Exception e)
        {
            return "getEngineAndVersionInfo ex:" + e.toString();
        }
        return builder.toString();
	}
	
	//设置条码规则，symbologyID：条码类型， symbology：条码规则
	public boolean SetSymbologySettings(SymbologyConfiguration.BarcodeSymbologyID symbologyID, SymbologyConfig symbology)
	{
		if (LogUtility_mtk.isDebug()) {
			LogUtility_mtk.myLogDebug(TAG,"SetSymbologySettings()  symbologyID="+symbologyID);
			LogUtility_mtk.myLogDebug(TAG,"SetSymbologySettings()  symbolog.Flags="+symbology.Flags);
			LogUtility_mtk.myLogDebug(TAG,"SetSymbologySettings()  symbolog.Mask="+symbology.Mask);
			LogUtility_mtk.myLogDebug(TAG,"SetSymbologySettings()  symbolog.MaxLength="+symbology.MaxLength);
			LogUtility_mtk.myLogDebug(TAG,"SetSymbologySettings()  symbolog.MinLength="+symbology.MinLength);
		}
		// Delegates to the SymbologyConfiguration helper, which acts on this decoder. The
		// parameters are logged only in debug mode.
		return this.symbology.SetSymbologySettings(decoder, symbologyID, symbology);
	}
	//设置条码规则，symbolog：条码规则
	public void setSymbologyConfig(SymbologyConfig symbolog)
	{
		LogUtility_mtk.myLogDebug(TAG,"setSymbologyConfig");
		try {
			// Failure is only logged, so the caller cannot tell whether the configuration was
			// applied.
			decoder.setSymbologyConfig(symbolog);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"setSymbologyConfig()  DecoderException="+e.toString());
			e.printStackTrace();
		}
	}
	
	//获取条码规则 symbolog：条码规则
	public void getSymbologyConfig(SymbologyConfig symbolog)
	{
		LogUtility_mtk.myLogDebug(TAG,"getSymbologyConfig");
		try {
			// The result is written into the object passed in. On DecoderException the call only
			// logs.
			decoder.getSymbologyConfig(symbolog);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"getSymbologyConfig()  DecoderException="+e.toString());
			e.printStackTrace();
		}
	}
	
	//获取条码默认规则 symbolog：条码规则
	public void getSymbologyConfigDefaults(SymbologyConfig symbolog)
	{
		LogUtility_mtk.myLogDebug(TAG,"getSymbologyConfigDefaults");
		try {
			decoder.getSymbologyConfigDefaults(symbolog);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"getSymbologyConfigDefaults()  DecoderException="+e.toString());
			e.printStackTrace();
		}
	}
	
	//获得symbologyID条码最小的长度
	public int getSymbologyMinRange(int symbologyID)
	{
		LogUtility_mtk.myLogDebug(TAG,"getSymbologyMinRange()  symID="+symbologyID);
		// Returns -1 when the decoder raises DecoderException. The same holds for
		// getSymbologyMaxRange below.
		int minRange = -1;
		try {
			minRange = decoder.getSymbologyMinRange(symbologyID);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"getSymbologyMinRange()  DecoderException="+e.toString());
			e.printStackTrace();
		}
		return minRange;
	}
	
	//获得symbologyID条码最大的长度
	public int getSymbologyMaxRange(int symbologyID)
	{
		LogUtility_mtk.myLogDebug(TAG,"getSymbologyMaxRange()  symID="+symbologyID);
		int maxRange = -1;
		try {
			maxRange = decoder.getSymbologyMaxRange(symbologyID);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"getSymbologyMaxRange()  DecoderException="+e.toString());
			e.printStackTrace();
		}
		return maxRange;
	}
	
	//设置最大尝试解码次数
	public void setDecodeAttemptLimit(int decodelimit)
	{
		LogUtility_mtk.myLogDebug(TAG,"setDecodeAttemptLimit()  limit="+decodelimit);
		try {
			// A DecoderException is only logged; nothing is returned to the caller.
			decoder.setDecodeAttemptLimit(decodelimit);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"setDecodeAttemptLimit()  DecoderException="+e.toString());
			e.printStackTrace();
		}
	}
	
	//设置解码开窗的模式，关闭或打开，对应 setDecodeWindow()结合使用
	public void setDecodeWindowMode(int nMode)
	{
		LogUtility_mtk.myLogDebug(TAG,"setDecodeWindowMode()  nMode="+nMode);
		try {
			// Used together with setDecodeWindow. Errors are only logged.
			decoder.setDecodeWindowMode(nMode);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"setDecodeWindowMode()  DecoderException="+e.toString());
			e.printStackTrace();
		}
	}
	
	//设置解码开窗是否显示，在关窗和开窗模式都适用
	public void setShowDecodeWindow(int nMode)
	{
		LogUtility_mtk.myLogDebug(TAG,"setShowDecodeWindow()  nMode="+nMode);
		try {
			decoder.setShowDecodeWindow(nMode);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"setShowDecodeWindow()  DecoderException="+e.toString());
			e.printStackTrace();
		}
	}
	
	//设置解码参数
	public void setDecodeParameter(int menutag, int value)
	{
		LogUtility_mtk.myLogDebug(TAG,"setDecodeParameter()  menutag="+menutag+"  value="+value);
		// Unlike its neighbours, this call has no try block, so anything it throws reaches the
		// caller.
		decoder.setDecodeParameter(menutag,value);
	}

	public void setLightsMode(int nMode)
	{
		LogUtility_mtk.myLogDebug(TAG,"setLightsMode()  Mode="+nMode);
		try {
			decoder.setLightsMode(nMode);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"setLightsMode()  DecoderException="+e.toString());
			e.printStackTrace();
		}
	}

	public void setDecodeWindow(DecodeWindowing.DecodeWindow window)
	{
		LogUtility_mtk.myLogDebug(TAG,"setDecodeWindow(DecodeWindow window)");
		try {
			// The window is passed straight to the decoder. Errors are logged, not thrown.
			decoder.setDecodeWindow(window);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"setDecodeWindow()  DecoderException="+e.toString());
			e.printStackTrace();
		}
	}

	public void getDecodeWindow(DecodeWindowing.DecodeWindow window)
	{
		LogUtility_mtk.myLogDebug(TAG,"getDecodeWindow(DecodeWindow window)");
		try {
			// Fills the window object passed in. On DecoderException the call only logs.
			decoder.getDecodeWindow(window);
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"getDecodeWindow()  DecoderException="+e.toString());
			e.printStackTrace();
		}
	}
	
	public int getDecodeWindowMode()
	{
		LogUtility_mtk.myLogDebug(TAG,"getDecodeWindowMode()");
		try {
			// Returns -1 when the decoder raises DecoderException.
			return decoder.getDecodeWindowMode();
		} catch (DecoderException e) {
			LogUtility_mtk.myLogDebug(TAG,"getDecodeWindowMode()  DecoderException="+e.toString());
			e.printStackTrace();
			return -1;
		}
	}
}
