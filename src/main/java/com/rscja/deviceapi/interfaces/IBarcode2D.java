package com.rscja.deviceapi.interfaces;

import android.content.Context;

/**
 * The 2D barcode engine on the device UART.
 */
public interface IBarcode2D {

    boolean open();

    boolean open(Context context);

    String scan();

    byte[] scanBarcode();

    boolean stopScan();

    boolean close();

    void setTimeOut(int timeOut);
}
