/*
 * Base for the barcode decoders: subclasses implement opening, closing, starting and stopping a
 * scan, the decode callback and the timeout, and record open or closed through setOpen, which
 * isOpen reports. Parameter, image and version queries have fallbacks that report no support, so
 * only decoders that support them need to override them.
 */
package com.rscja.barcode;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeEntity;

/**
 * 条码解码器：BarcodeFactory.getInstance().getBarcodeDecoder() 按设备和扫描头返回具体实现。
 * open 以后 startScan，结果经 DecodeCallback 回调；stopScan、close 结束。
 */
public abstract class BarcodeDecoder {

    /**
     * Starts false and changes only through setOpen, so isOpen stays false until a subclass sets
     * it.
     */
    private boolean open = false;

    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity barcodeEntity);
    }

    public interface IBarcodeImageCallback {
        void onBarcodeImage(byte[] data);
    }

    public abstract boolean open(Context context);

    public abstract void close();

    public abstract boolean startScan();

    public abstract void stopScan();

    public abstract void setDecodeCallback(DecodeCallback callback);

    public abstract void setTimeOut(int timeOut);

    public boolean isOpen() {
        return open;
    }

    protected void setOpen(boolean open) {
        this.open = open;
    }

    /** 解码器不支持时返回false */
    public boolean setParameter(int paramNum, int paramVal) {
        return false;
    }

    /** 解码器不支持时返回-1 */
    public int getParameter(int paramNum) {
        return -1;
    }

    /** 解码器不支持时回调null */
    public void getLastDecImage(IBarcodeImageCallback callback) {
        if (callback != null) {
            callback.onBarcodeImage(null);
        }
    }

    /** 解码器不支持时返回null */
    public String getDecoderSVersionInfo() {
        return null;
    }
}
