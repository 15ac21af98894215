/*
 * Declares the calls for the thermal printer: setting up its serial port and GPIOs, printing
 * bytes, text, bitmaps and barcodes, print settings, a status callback, and firmware and font
 * upgrade. The interface holds no state, and the order of calls is left to each implementation.
 */
package com.rscja.deviceapi.interfaces;

import android.graphics.Bitmap;

import com.rscja.deviceapi.Printer.BarcodeType;
import com.rscja.deviceapi.Printer.PrinterStatusCallBack;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;

/**
 * The thermal printer: its serial port and GPIOs, text, images and barcodes in its command set,
 * print settings, status reports and firmware upgrade.
 */
public interface IPrinter {
    void setPrinterStatusCallBackEnable(boolean enable);

    int receiveData(byte[] buffer);

    int sendData(byte[] buffer);

    int sendAndReceiveData(byte[] sendBuffer, byte[] receiveBuffer);

    void setPrinterStatusCallBack(PrinterStatusCallBack printerStatusCallBack);

    boolean init(int printerType);

    boolean initPrinterGpio(boolean isFactoryTest);

    boolean releasePrinterGpio();

    boolean openPrinterSerialPort(boolean isHoldControl);

    boolean free();

    void print(byte[] data);

    void print(String data);

    void print(String data, String charset);

    void print(Bitmap bitmap, int set, int delay);

    void print(Bitmap bitmap, int delay);

    void print(Bitmap bitmap);

    /**
     * This is the only print call with a checked exception, so callers must catch or declare
     * PrinterBarcodeInvalidException when printing barcode content.
     */
    void print(String content, BarcodeType type) throws PrinterBarcodeInvalidException;

    void setFeedRow(int value);

    void setPrintRowSpacing(int value);

    void setPrintLeftMargin(int value);

    void setPrintRightMargin(int value);

    /**
     * All seven style flags are given together, so changing one style means passing the wanted
     * value for each of the other six as well.
     */
    void setPrintCharacterStyle(boolean isBold, boolean isItalic, boolean isUnderLine, boolean isDoubleHeight,
                                boolean isDoubleWidth, boolean isReverse, boolean isRotation);

    void setPrintSpeed(int value);

    void setPrintGrayLevel(int value);

    void restoreDefault();

    void clearCache();

    void setBarcodeHeight(int height);

    void setBarcodeWidth(int width);

    void setBarcodeHRI(int position);

    boolean isPowerOn();

    String getVersion();

    void setPrinterType(int type);

    int getPrinterType();

    void setPrintCodePage(int code);

    int getPrintCodePage();

    /**
     * Firmware and font upgrade are split into separate init, erase, per-block upgrade and verify
     * calls, and this interface does not itself enforce their order.
     */
    boolean initFW();

    boolean eraseFW(long size);

    boolean upgradeFW(int index, int count, int size, byte[] data);

    boolean verifyFW(int size);

    boolean eraseFlash();

    boolean upgradeFont(int fontId, int index, int size, byte[] data);
}
