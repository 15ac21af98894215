/*
 * Drives a single scanner object through open, start, stop and close, and turns its messages into
 * BarcodeEntity results for a DecodeCallback. A ScanHandler on the main looper is handed to the
 * scanner when the scanner is created. Message 4080 carries a decode outcome: the length in arg1,
 * the symbology in arg2 and the bytes in obj. Message 4081 is a timeout the class posts to itself
 * when a scan starts. The idle flag is shared between the synchronized control methods and the
 * handler: startScan clears it, and a result, a timeout, stopScan or close sets it back. open must
 * succeed before startScan can do anything, because open creates the scanner.
 */
package com.rscja.team.qcom.decoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * iData 扫描头解码器。
 */

public class IdataDecoder extends  BarcodeDecoder {

    static String TAG = "Idata2DSoftDecoder";
    /**
     * Created eagerly during class initialisation. Static initialisers run in text order, so this
     * runs before the library-loading block below; the constructor is empty, so nothing is called
     * before that block.
     */
    private static IdataDecoder instance = new IdataDecoder() ;

    //回调
    private DecodeCallback decodeCallback = null;

    /**
     * Created by the first open and kept through close, so a scanner made by a later open posts to
     * the same handler.
     */
    private  ScanHandler handler = null;

    /**
     * Scan timeout in milliseconds, 10 s by default; setTimeOut replaces it with a value from 1000
     * to 10000.
     */
    private int timeoutMs = 10 * 1000;
    
    /**
     * Set when a scan starts and read by the handler to compute the decode time for every message
     * it receives.
     */
    private long startTime = System.currentTimeMillis();
    
    /**
     * True when no scan is in progress; startScan refuses to start while it is false.
     */
    private AtomicBoolean idle = new AtomicBoolean(true);


    private com.idata.scanner.decoder.b scanner;

	private ScanLed scanLed = null;;

    Context context;

	static {
        // When the flag is false, no native library is loaded here.
        if (DeviceConfiguration_qcom.isLoadLibrary) {
            LogUtility_qcom.myLogInfo(TAG, "iSEdeocedApi begin!");
            System.loadLibrary("iSEdeocedApi");
            LogUtility_qcom.myLogInfo(TAG, "iSEdeocedApi end!");
        } else {
            LogUtility_qcom.myLogInfo(TAG, "不加载so");
        }
    }

    private IdataDecoder() {
    }

    static IdataDecoder getInstance() {
        return instance;
    }

    ////去掉消息队列里的超时
    private void removeTimeOutMessages() {
        LogUtility_qcom.myLogDebug(TAG,"removeTimeOutMessages( )");
        if (handler != null) handler.removeMessages(4081);
    }

    //添加一个延迟信息
    private void sendTimeOutMessages() {
        LogUtility_qcom.myLogDebug(TAG,"sendTimeOutMessages()");
        if (handler != null) handler.sendEmptyMessageDelayed(4081, timeoutMs);
    }


    @Override
	public synchronized boolean open(Context context) {
		
		// An already-open decoder returns at once and keeps its earlier context, handler and
		// scanner.
		if (isOpen()){
            LogUtility_qcom.myLogInfo(TAG,"open() 扫描头已经打开!");
            return true;
        }

        this.context = context;

        LogUtility_qcom.myLogInfo(TAG,"open()");

        // A null context fails before the handler or scanner is touched, but the context field has
        // already been set to null by then.
        if(context == null) return false;

        if (handler == null) {
            LogUtility_qcom.myLogInfo(TAG," mHandler = new ScanHandler())");
            handler = new ScanHandler(context.getMainLooper());
        }

        if (scanner == null) {
            LogUtility_qcom.myLogInfo(TAG,"scanner = new iSEScannerManager()");
            scanner = new com.idata.scanner.decoder.b(context, handler);
        }

        // The LED is initialised and the decoder marked open only when the scanner's open call
        // succeeds.
        if (scanner.b()) {
			if (scanLed == null) scanLed = ScanLedManage.getInstance().getScanLed();
			if (scanLed != null) scanLed.init(context);
            setOpen(true);
            return true;
        } else {
            return false;
        }
	}

	@Override
	public synchronized void close() {
		LogUtility_qcom.myLogInfo(TAG,"close()");
        // Drops any queued timeout so that it cannot call stopScan after this close.
        removeTimeOutMessages();
        if (scanner != null) {
            LogUtility_qcom.myLogInfo(TAG,"scanner.doClose()");
            scanner.a();
            scanner = null;
        }

        // Reset so that the first startScan after a reopen is accepted.
        idle.set(true);
        setOpen(false);
		if (scanLed != null) scanLed.free();
	}

	@Override
	public synchronized boolean startScan() {
        LogUtility_qcom.myLogDebug(TAG, "idata startScan()");

        if (null != scanner) {
            if (idle.get()) {
                // idle is cleared and the timeout queued before starting; if start fails, idle is
                // restored and the queued timeout is removed.
                idle.set(false);
                sendTimeOutMessages();
                // Recorded after the timeout is queued, and the handler measures decodeTime from
                // here; for example, a start at 5000 ms and a result at 5420 ms give 420.
                startTime = System.currentTimeMillis();
                LogUtility_qcom.myLogDebug(TAG, "scanner.doStart()  decodeStartTime=" + startTime);
                if (!scanner.c()) {
                    LogUtility_qcom.myLogDebug(TAG, "idata startScan() fail");
                    removeTimeOutMessages();
                    idle.set(true);
                    return false;
                }
                return true;
            } else {
                // Refused while a scan is running; the caller must wait for a result, a timeout or
                // stopScan.
                LogUtility_qcom.myLogDebug(TAG, "idata startScan()"
                        + "  <!!!!!!!!!!!!!!!>  isIdle.get()=" + idle.get());
                return false;
            }
        } else {
            return false;
        }
	}

	@Override
	public synchronized void stopScan() {
        LogUtility_qcom.myLogDebug(TAG, "stopScan()");
        if (null != scanner) {
            // Removing the timeout first keeps it from calling stopScan a second time later.
            removeTimeOutMessages();
            LogUtility_qcom.myLogDebug(TAG, "scanner.doStop()");
            scanner.d();
            idle.set(true);
        }
	}

	@Override
	public void setDecodeCallback(DecodeCallback callback) {
		decodeCallback = callback;
	}

	@Override
	public void setTimeOut(int timeOut) {
        LogUtility_qcom.myLogDebug(TAG, "setTimeOut timeOut=" + timeOut);
        // Accepts whole seconds from 1 to 10, so 3 becomes 3000 ms. Any other value throws and
        // leaves the previous timeout in place. A timeout that is already queued keeps its old
        // delay.
        if (timeOut >= 1 && timeOut <= 10) {
            timeoutMs = timeOut * 1000;
        } else {
            throw new IllegalArgumentException("invalid argument!");
        }
	}

	@Override
	public boolean setParameter(int paramNum, int paramVal) {
        LogUtility_qcom.myLogDebug(TAG, "setParameter paramNum=" + paramNum + "  paramVal=" + paramVal);

        // Reached through the static member g, not through the scanner field, and does not check
        // whether the decoder is open; a result of 0 counts as success.
        int result = com.idata.scanner.decoder.b.g.setProperty(paramNum, paramVal);

        LogUtility_qcom.myLogDebug(TAG, "setParameter() reuslt=" + result);

        return result == 0;
	}

    /**
     * 获取条码的配置
     */
	public int getParameter(int paramNum, int paramVal) {
        LogUtility_qcom.myLogDebug(TAG,"getParameter paramNum=" + paramNum +"  paramVal="+paramVal);
        // Returns the raw result with no success check.
        int result = com.idata.scanner.decoder.b.g.getProperty(paramNum, paramVal);
        LogUtility_qcom.myLogDebug(TAG,"getParameter() reuslt=" + result);
        return result;
    }



//	回调接口
    class ScanHandler extends Handler {

        public ScanHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            long StartTime = startTime;
            long endTime = System.currentTimeMillis();
            // Computed for every message, the timeout included, as the milliseconds since the last
            // startScan.
            int decodeTime = (int) (endTime - startTime);
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(TAG, "handleMessage StartTime" + StartTime +
                        "  endTime=" + endTime +
                        "  decodeTime =" + decodeTime +
                        "   msg.what=" + msg.what);
            }

            switch (msg.what) {
                case 4080: {
                    //结束解码
                    idle.set(true);
                    // The scan has ended, so the pending timeout is dropped before the callback
                    // runs.
                    removeTimeOutMessages();
                    int dataLen = msg.arg1;
                    if (dataLen > 0) {
                        // obj can be longer than the result; copyOf keeps the first dataLen bytes,
                        // for example 13 bytes out of a 256-byte buffer.
                        byte[] data = Arrays.copyOf((byte[]) msg.obj, dataLen);
                        int symbology = msg.arg2;
                        if (LogUtility_qcom.isDebug())
                            LogUtility_qcom.myLogDebug(TAG, "handleMessage decode success dataLen=" + dataLen + "  symbology=" + symbology + "  data=" + new String(data));

                        if (decodeCallback != null) {
                            // The LED blinks only when a callback is set.
                            if (scanLed != null) scanLed.blink();
                            BarcodeEntity barcodeEntity = new BarcodeEntity();
                            barcodeEntity.setBarcodeBytesData(data);
                            // Converted with the platform default charset.
                            barcodeEntity.setBarcodeData(new String(data, 0, data.length));
                            barcodeEntity.setDecodeTime(decodeTime);
                            barcodeEntity.setResultCode(1);
                            barcodeEntity.setBarcodeSymbology(symbology);
                            decodeCallback.onDecodeComplete(barcodeEntity);
                        } else {
                            LogUtility_qcom.myLogDebug(TAG, "scanCallbackListener == null");
                        }

                    } else {
                        // A length of zero or less is reported as result code -2 together with the
                        // measured decode time.
                        LogUtility_qcom.myLogDebug(TAG, "handleMessage decode fail ");
                        if (decodeCallback != null) {
                            BarcodeEntity barcodeEntity = new BarcodeEntity(-2, decodeTime);
                            decodeCallback.onDecodeComplete(barcodeEntity);
                        } else {
                            LogUtility_qcom.myLogDebug(TAG, "scanCallbackListener == null");
                        }
                    }
                }

                break;

                case 4081: {
                    LogUtility_qcom.myLogDebug(TAG, "handleMessage timeout ConstantUtil.BCRDR_MSG_DECODE_TIMEOUT");
                    // stopScan removes timeouts and sets idle. It is synchronized, so on the main
                    // thread it waits for any control call already in progress.
                    stopScan();
                }
                break;
            }
        }
    }
}
