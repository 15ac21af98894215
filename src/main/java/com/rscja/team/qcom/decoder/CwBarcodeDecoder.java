/*
 * Wraps a native decoder obtained from DecoderFactory as a BarcodeDecoder singleton and forwards
 * open, close, scanning, parameters, hands-free mode and timeouts to it. Results come back through
 * an inner listener that the native decoder calls. The listener turns each SymbologyInfo into a
 * BarcodeEntity and passes it to the caller's callback, blinking the scan LED on success. Open
 * state is read from the native decoder rather than tracked here.
 */
package com.rscja.team.qcom.decoder;

import android.content.Context;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.cwq.decodeapi.Decoder;
import com.rscja.cwq.decodeapi.DecoderFactory;
import com.rscja.cwq.decodeapi.SymbologyInfo;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;

public class CwBarcodeDecoder extends BarcodeDecoder {
    private static CwBarcodeDecoder sInstance;
    /**
     * Shared native decoder, fetched lazily by getInstance. The instance methods use it without a
     * null check.
     */
    private static Decoder sDecoder;
    private static String TAG = "CW2DSoftDecoder";
    private BarcodeDecoder.DecodeCallback mCallback = null;
    private DecodeCompleteListener mInnerCallback = new DecodeCompleteListener();
    private ScanLed mScanLed = null;

    private CwBarcodeDecoder() {


    }

    public static CwBarcodeDecoder getInstance() {
        // The native decoder is requested again on each call while it is still null, whether or
        // not the instance already exists.
        if (sDecoder == null) {
            sDecoder = DecoderFactory.getInstance().getBarcodeDecoder();
        }
        if (sInstance == null) {
            // Double-checked creation, so concurrent first calls build only one instance.
            synchronized (CwBarcodeDecoder.class) {
                if (sInstance == null) {
                    sInstance = new CwBarcodeDecoder();
                }
            }

        }


        return sInstance;
    }

    @Override
    public boolean isOpen() {
        return sDecoder.isOpen();
    }

    @Override
    public synchronized boolean open(Context context) {
        // The scan LED is set up only after the native decoder opens. On failure nothing is set
        // up and false is returned.
        boolean result = sDecoder.open(context);
        if (result) {

            if (mScanLed == null)
                mScanLed = ScanLedManage.getInstance().getScanLed();
            if (mScanLed != null)
                mScanLed.init(context);
            return true;
        }

        return false;
    }

    @Override
    public synchronized void close() {
        // The LED is released before the native decoder is closed.
        if (mScanLed != null)
            mScanLed.free();

        sDecoder.close();
    }

    @Override
    public boolean startScan() {
        return sDecoder.startScan();
    }

    @Override
    public void stopScan() {
        sDecoder.stopScan();
    }

    @Override
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback callback) {

        mCallback = callback;
        // The caller's callback is only stored here. The native decoder always gets the same inner
        // listener, which forwards to whatever mCallback holds when a result arrives.
        sDecoder.setDecodeCallback(mInnerCallback);
    }

    @Override
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        return sDecoder.setParameter(paramNum, paramVal);
    }


    public int getNumParameter(int paramNum) {
        return sDecoder.getNumParameter(paramNum);
    }


    public boolean startHandsFree() {
        return sDecoder.startHandsFree();
    }

    public boolean stopHandsFree() {
        return sDecoder.stopHandsFree();
    }

    @Override
    public void setTimeOut(int seconds) {
        sDecoder.setTimeOut(seconds);
    }


    class DecodeCompleteListener implements com.rscja.cwq.decodeapi.DecodeCallback {


        DecodeCompleteListener() {
        }

        @Override
        public void onDecodeComplete(SymbologyInfo symbolInfo) {

            // Results that arrive before any callback is set are dropped, and the scan LED is
            // not notified.
            if (mCallback != null) {
                // Code 1 becomes a full entity with text, bytes and decode time. Codes 0 and -1
                // pass through with only the decode time, and any other code, for example 3, is
                // reported as -2.
                if (symbolInfo.getResultCode() == 1) {
                    // The LED blinks for a success before the caller's callback runs.
                    if (mScanLed != null)
                        mScanLed.blink();
                    BarcodeEntity entity = new BarcodeEntity();
                    entity.setResultCode(1);
                    entity.setBarcodeData(symbolInfo.getBarcodeData());
                    entity.setDecodeTime(symbolInfo.getDecodeTime());
                    entity.setBarcodeBytesData(symbolInfo.getBarcodeBytesData());
                    mCallback.onDecodeComplete(entity);
                } else if (symbolInfo.getResultCode() == 0) {

                    mCallback.onDecodeComplete(new BarcodeEntity(0, symbolInfo.getDecodeTime()));

                } else if (symbolInfo.getResultCode() == -1) {
                    mCallback.onDecodeComplete(new BarcodeEntity(-1, symbolInfo.getDecodeTime()));
                } else {
                    mCallback.onDecodeComplete(new BarcodeEntity(-2, symbolInfo.getDecodeTime()));
                }

            }

        }
    }
}
