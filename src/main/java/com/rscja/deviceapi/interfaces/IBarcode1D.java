/*
 * Opens, scans and closes a 1D barcode engine; scan gives text and scanBarcode raw bytes.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;

/**
 * The 1D barcode engine.
 */
public interface IBarcode1D {

    boolean open(Context context);

    boolean open();

    boolean setBaudrate(int baudrate);

    String scan();

    byte[] scanBarcode();

    void setTimeOut(int timeOut);

    boolean stopScan();

    boolean close();
}
