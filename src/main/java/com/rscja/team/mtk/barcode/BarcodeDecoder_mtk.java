/*
 * Abstract base for a barcode decoder backend. Subclasses supply init, release, stopScan,
 * scan-mode selection and callback registration, and hand each result to a DecodeCallback as a
 * BarcodeEntity.
 */
package com.rscja.team.mtk.barcode;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeEntity;

public abstract class BarcodeDecoder_mtk {

    /**
     * Only stored and returned by this class. Callers or subclasses decide what it gates.
     */
    public boolean enabled = false;

    /**
     * Zero means success and one means pending. The negative values tell failure kinds apart.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_TIMEOUT = -2;
    public static final int STATUS_DENIED = -3;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity entity);
    }

    /**
     * Returns false for every frame size unless a subclass overrides it.
     */
    public boolean isSupported(int width, int height) {
        return false;
    }

    public abstract boolean init(Context context);

    public abstract void release();

    public abstract boolean isOpen();

    public abstract void stopScan();

    public abstract void setDecodeCallback(DecodeCallback callback);

    public abstract void setScanMode(int mode);

    public String getDecoderName() {
        return null;
    }
}
