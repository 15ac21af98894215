package com.rscja.team.qcom.decoder;

import android.content.Context;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.barcode.barcode2d.Zebra2DSoftDecoder_mtk;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;

/**
 * A wrapper that sends every call to sharedDecoder. It relays decode results to the user callback
 * and opens the scan LED along with the decoder.
 */
public class SoftBarcodeDecoder extends BarcodeDecoder {
    private static Zebra2DSoftDecoder_mtk sharedDecoder;
    private BarcodeDecoder.DecodeCallback decodeCallback = null;
    private static String decoderName = "Zebra2DSoftDecoder_MTK_6765_1";
    private DecodeCallbackRelay callbackRelay = new DecodeCallbackRelay();
    private ScanLed scanLed = null;
    private static SoftBarcodeDecoder instance = null;

    /**
     * Builds a new entity for the user callback. Result codes 1, 0 and -1 are kept. Any other code
     * becomes -2. Only on success does the LED blink and the data get copied.
     */
    class DecodeCallbackRelay implements BarcodeDecoder.DecodeCallback {
        final SoftBarcodeDecoder owner;

        DecodeCallbackRelay() {
            this.owner = SoftBarcodeDecoder.this;
        }

        @Override // com.rscja.barcode.BarcodeDecoder.DecodeCallback
        public void onDecodeComplete(BarcodeEntity barcodeEntity) {
            if (this.owner.decodeCallback != null) {
                if (barcodeEntity.getResultCode() == 1) {
                    if (SoftBarcodeDecoder.this.scanLed != null) {
                        SoftBarcodeDecoder.this.scanLed.blink();
                    }
                    // The entity passed on carries data, bytes, symbology and the decode time.
                    BarcodeEntity relayed = new BarcodeEntity();
                    relayed.setResultCode(1);
                    relayed.setBarcodeSymbology(barcodeEntity.getBarcodeSymbology());
                    relayed.setBarcodeData(barcodeEntity.getBarcodeData());
                    relayed.setDecodeTime(barcodeEntity.getDecodeTime());
                    relayed.setBarcodeBytesData(barcodeEntity.getBarcodeBytesData());
                    this.owner.decodeCallback.onDecodeComplete(relayed);
                } else if (barcodeEntity.getResultCode() == 0) {
                    BarcodeEntity relayed = new BarcodeEntity(0, barcodeEntity.getDecodeTime());
                    this.owner.decodeCallback.onDecodeComplete(relayed);
                } else if (barcodeEntity.getResultCode() == -1) {
                    BarcodeEntity relayed = new BarcodeEntity(-1, barcodeEntity.getDecodeTime());
                    this.owner.decodeCallback.onDecodeComplete(relayed);
                } else {
                    BarcodeEntity relayed = new BarcodeEntity(-2, barcodeEntity.getDecodeTime());
                    this.owner.decodeCallback.onDecodeComplete(relayed);
                }
            }
        }
    }

    private SoftBarcodeDecoder() {
    }

    public static SoftBarcodeDecoder getInstance() {
        if (sharedDecoder == null) {
            sharedDecoder = Zebra2DSoftDecoder_mtk.getInstance();
        }
        if (instance == null) {
            // Uses double-checked creation on the class lock, so at most one instance is
            // created when called from several threads.
            synchronized (SoftBarcodeDecoder.class) {
                if (instance == null) {
                    instance = new SoftBarcodeDecoder();
                }
            }
        }
        return instance;
    }

    @Override // com.rscja.barcode.BarcodeDecoder
    public boolean open(Context context) {
        // The LED is initialised only when the underlying open succeeds. A missing
        // LED still returns true.
        if (!sharedDecoder.open(context)) {
            return false;
        }
        if (this.scanLed == null) {
            this.scanLed = ScanLedManage.getInstance().getScanLed();
        }
        if (this.scanLed != null) {
            this.scanLed.init(context);
            return true;
        }
        return true;
    }

    @Override // com.rscja.barcode.BarcodeDecoder
    public void close() {
        // The LED is freed before the underlying decoder is closed.
        if (this.scanLed != null) {
            this.scanLed.free();
        }
        sharedDecoder.close();
    }

    @Override // com.rscja.barcode.BarcodeDecoder
    public boolean startScan() {
        return sharedDecoder.startScan();
    }

    @Override // com.rscja.barcode.BarcodeDecoder
    public void stopScan() {
        sharedDecoder.stopScan();
    }

    // 设置回调
    @Override // com.rscja.barcode.BarcodeDecoder
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback callback) {
        // Keeps the user callback here and registers the relay with sharedDecoder, so results pass
        // through the result code mapping above. A null callback makes the relay drop results.
        this.decodeCallback = callback;
        sharedDecoder.setDecodeCallback(this.callbackRelay);
    }

    // 设置参数
    @Override // com.rscja.barcode.BarcodeDecoder
    public boolean setParameter(int paramNum, int paramVal) {
        return sharedDecoder.setParameter(paramNum, paramVal);
    }

    public boolean setParameter(int paramNum, String paramVal) {
        return sharedDecoder.setParameter(paramNum, paramVal);
    }
    // 获取参数
    public int getNumParameter(int paramNum) {
        return sharedDecoder.getNumParameter(paramNum);
    }
     // 获取参数
    public String getStrParameter(int paramNum) {
        return sharedDecoder.getStrParameter(paramNum);
    }
    // 获取属性
    public String getStrProperty(int propNum) {
        return sharedDecoder.getStrProperty(propNum);
    }
    // 开始扫描
    public boolean startHandsFree() {
        return sharedDecoder.startHandsFree();
    }

    public boolean stopHandsFree() {
        return sharedDecoder.stopHandsFree();
    }

    @Override // com.rscja.barcode.BarcodeDecoder
    public void setTimeOut(int timeOut) {
        sharedDecoder.setTimeOut(timeOut);
    }

    // 判断是否打开
    @Override // com.rscja.barcode.BarcodeDecoder
    public boolean isOpen() {
        return sharedDecoder.isOpen();
    }
}
