/*
 * Wraps a barcode decoder obtained from DecoderFactory behind the app's BarcodeDecoder API, as a
 * singleton whose library decoder is held in a static field. open switches a system property on
 * for API level 30 and above, opens the library decoder and, if that worked, prepares the scan
 * LED. close frees the LED, closes the decoder and switches the property back. Scan, parameter,
 * hands-free and timeout calls go straight to the library decoder, logging an error and returning
 * false or -1 when it is null. Decode results come back through the inner DecodeCallback, which
 * turns them into BarcodeEntity objects for the listener given to setDecodeCallback.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.cwq.decodeapi.Decoder;
import com.rscja.cwq.decodeapi.DecoderFactory;
import com.rscja.cwq.decodeapi.SymbologyInfo;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.scanner.led.ScanLed;

public class CW2DSoftDecoder_mtk extends BarcodeDecoder {
    private static volatile CW2DSoftDecoder_mtk cw2DSoftDecoder;
    /**
     * Fetched on the first getInstance call and kept for the process; close does not clear it, so
     * a later open reuses the same decoder.
     */
    private static Decoder decoder;
    private static String TAG = "CW2DSoftDecoder";

    private BarcodeDecoder.DecodeCallback scanCallbackListener = null;
    /**
     * This adapter, not the caller's listener, is what setDecodeCallback registers with the
     * library.
     */
    private CW2DSoftDecoder_mtk.DecodeCallback decodeCallback = new CW2DSoftDecoder_mtk.DecodeCallback();

    private ScanLed scanLed = null;

    private CW2DSoftDecoder_mtk() {
    }

    public static CW2DSoftDecoder_mtk getInstance() {
        // The library decoder is looked up before the wrapper is built, and only while the field
        // is still null.
        if (decoder == null) {
            decoder = DecoderFactory.getInstance().getBarcodeDecoder();
        }

        if (cw2DSoftDecoder == null) {
            synchronized (CW2DSoftDecoder_mtk.class) {
                if (cw2DSoftDecoder == null) {
                    cw2DSoftDecoder = new CW2DSoftDecoder_mtk();
                }

            }
        }

        return cw2DSoftDecoder;
    }

    @Override
    public boolean isOpen() {
        return decoder.isOpen();
    }

    @Override
    public synchronized boolean open(Context context) {

        if (Build.VERSION.SDK_INT >= 30) {
            SystemProperties.set("vendor.debug.feature.forceEnableIMGO", "1");
        }

        // If the library open fails, false is returned, no LED setup happens and the property set
        // above keeps its value.
        if (decoder.open(context)) {
            // The LED is looked up once and cached, but init runs on every successful open.
            if (scanLed == null) {
                scanLed = ScanLedManage_mtk.getInstance()
                        .getScanLed();
            }
            if (scanLed != null) {
                scanLed.init(context);
            }
            return true;
        }
        return false;

    }

    @Override
    public synchronized void close() {
        // Teardown runs in reverse of open: LED first, then the decoder, then the property reset
        // on API level 30 and above.
        if (scanLed != null) {
            scanLed.free();
        }

        if (decoder != null) {
            decoder.close();
        }

        if (Build.VERSION.SDK_INT >= 30) {
            SystemProperties.set("vendor.debug.feature.forceEnableIMGO", "0");
        }

    }

    @Override
    public boolean startScan() {
        if (decoder != null) {
            return decoder.startScan();
        } else {
            Log.e(TAG, "startScan: decoder==null");
        }
        return false;
    }

    @Override
    public void stopScan() {
        if (decoder != null) {
            decoder.stopScan();
        } else {
            Log.e(TAG, "stopScan: decoder==null");
        }
    }

    @Override
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback callback) {
        // When the decoder is null the listener is not stored either, so no results reach it.
        if (decoder != null) {
            this.scanCallbackListener = callback;
            decoder.setDecodeCallback(decodeCallback);
        } else {
            Log.e(TAG, "setDecodeCallback: decoder==null");
        }
    }

    @Override
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        if (decoder != null) {
            boolean result = decoder.setParameter(paramNum, paramVal);
            Log.d(TAG, "setParameter: paramNum = "+paramNum + ", paramVal = "+paramVal + ", result = "+result);
            return result;
        } else {
            Log.e(TAG, "setParameter: decoder==null");
            return false;
        }
    }

    public int getNumParameter(int paramNum) {
        if (decoder != null) {
            return decoder.getNumParameter(paramNum);
        } else {
            Log.e(TAG, "getNumParameter: decoder==null");
            // -1 signals that there was no decoder to ask.
            return -1;
        }
    }

    public boolean startHandsFree() {
        if (decoder != null) {
            return decoder.startHandsFree();
        } else {
            Log.e(TAG, "startHandsFree: decoder==null");
            return false;
        }
    }

    public boolean stopHandsFree() {
        if (decoder != null) {
            return decoder.stopHandsFree();
        } else {
            Log.e(TAG, "stopHandsFree: decoder==null");
            return false;
        }
    }

    @Override
    public void setTimeOut(int millisec) {
        if (decoder != null) {
            decoder.setTimeOut(millisec);
        } else {
            Log.e(TAG, "setTimeOut: decoder==null");
        }
    }

    class DecodeCallback
            implements com.rscja.cwq.decodeapi.DecodeCallback {

        public void onDecodeComplete(SymbologyInfo symbologyInfo) {
            // Without a listener the result is dropped and the LED does not blink.
            if (scanCallbackListener != null) {
                // Result codes 1, 0 and -1 are passed on as they are, and only 1 carries data and
                // blinks the LED; any other code, say 5, is reported as -2 with the decode time.
                if (symbologyInfo.getResultCode() == 1) {
                    if (scanLed != null) {
                        scanLed.blink();
                    }
                    BarcodeEntity entity = new BarcodeEntity();
                    entity.setResultCode(1);
                    entity.setBarcodeData(symbologyInfo.getBarcodeData());// 设置返回的字符串
                    entity.setDecodeTime(symbologyInfo.getDecodeTime());// 设置解码时间
                    entity.setBarcodeBytesData(symbologyInfo.getBarcodeBytesData());
                    scanCallbackListener.onDecodeComplete(entity);
                } else if (symbologyInfo.getResultCode() == 0) {
                    BarcodeEntity entity = new BarcodeEntity(0, symbologyInfo.getDecodeTime());
                    scanCallbackListener.onDecodeComplete(entity);
                } else if (symbologyInfo.getResultCode() == -1) {
                    BarcodeEntity entity = new BarcodeEntity(-1, symbologyInfo.getDecodeTime());
                    scanCallbackListener.onDecodeComplete(entity);
                } else {
                    BarcodeEntity entity = new BarcodeEntity(-2, symbologyInfo.getDecodeTime());
                    scanCallbackListener.onDecodeComplete(entity);
                }

            }

        }
    }
}
