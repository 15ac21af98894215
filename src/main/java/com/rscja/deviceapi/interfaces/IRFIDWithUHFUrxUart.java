package com.rscja.deviceapi.interfaces;

/**
 * A URx reader on a serial port of the Android device.
 */
public interface IRFIDWithUHFUrxUart extends IUHFURx {
    /**
     * 设置串口
     */
    void setUart(String uart);
}
