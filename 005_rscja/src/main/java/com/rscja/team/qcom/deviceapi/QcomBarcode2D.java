/*
 * Drives a 2D barcode reader through the native DeviceAPI singleton, with the device name, UART
 * and baud rate from a DeviceConfiguration_qcom built once for the single shared instance. It
 * follows the same open, scan, stop and close pattern as the 1D reader and keeps ScanIndicator in
 * step. Unlike the 1D reader, open(Context) stores the context whatever the result. Indicator
 * pulses and turn-off are skipped while no context is stored, and stopScan and close drive the
 * indicator even when the native call fails.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode2D;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

/**
 * Class for Barcode2D
 */
public class QcomBarcode2D extends BarcodeReaderBase implements IBarcode2D {

    private static final String TAG = "b";
    private static QcomBarcode2D instance;

    protected DeviceConfiguration_qcom config;
    private Context context = null;

    /**
     * When builder2DConfiguration throws, getInstance returns null and tries again on its next
     * call.
     */
    private QcomBarcode2D() throws ConfigurationException {
        config = DeviceConfiguration_qcom.builder2DConfiguration();
    }

    public static synchronized QcomBarcode2D getInstance() {
        if (instance == null) {
            synchronized (QcomBarcode2D.class) {
                if (instance == null) {
                    try {
                        instance = new QcomBarcode2D();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized boolean open() {
        int result = DeviceAPI.getInstance().Barcode_2D_Open(
                config.getDeviceName(), config.getUart(), config.getBaudrate());

        if (result == 1) {
            ScanIndicator.getInstance().init();
            setOpen(true);
            return true;
        }
        Log.e(TAG, "open() err:" + result);
        return false;
    }

    @Override
    public synchronized boolean open(Context context) {
        int result = DeviceAPI.getInstance().Barcode_2D_Open(
                config.getDeviceName(), config.getUart(), config.getBaudrate());
        // Stored before the result is checked, so a failed open still replaces the context.
        this.context = context;
        if (result == 1) {
            ScanIndicator.getInstance().init();
            setOpen(true);
            return true;
        }
        Log.e(TAG, "open() err:" + result);
        return false;
    }

    @Override
    public synchronized String scan() {
        byte[] data = DeviceAPI.getInstance().Barcode_2D_Scan(
                config.getDeviceName());
        if(data != null && data.length>0 && context!=null){
            ScanIndicator.getInstance().pulseOn(context);
        }
        return data == null ? null : new String(data);
    }

    @Override
    public synchronized byte[] scanBarcode() {
        byte[] data = DeviceAPI.getInstance().Barcode_2D_Scan(
                config.getDeviceName());
        if(data != null && data.length>0 && context!=null){
            ScanIndicator.getInstance().pulseOn(context);
        }
        return data;
    }

    @Override
    public boolean stopScan() {
        int result = DeviceAPI.getInstance().Barcode_2D_StopScan(
                config.getDeviceName());
        // The indicator is turned off before the result is checked, so it goes off even when the
        // native stop fails.
        if (context != null) {
            ScanIndicator.getInstance().turnOff(context);
        }
        if (result == 1) {
            return true;
        }

        Log.e(TAG, "stopScan() err:" + result);
        return false;
    }

    @Override
    public synchronized boolean close() {
        int result = DeviceAPI.getInstance().Barcode_2D_Close(
                config.getDeviceName());

        // ScanIndicator is released whatever the native result; only the open flag depends on a
        // return of 1.
        ScanIndicator.getInstance().release();
        if (result == 1) {
            setOpen(false);
            return true;
        }
        Log.e(TAG, "close() err:" + result);
        return false;
    }

    @Override
    public synchronized void setTimeOut(int timeOut) {
        if (timeOut < 500) {
            timeOut = 500;
        } else if (timeOut > 10000) {
            timeOut = 10000;
        }
        // Same clamping and division by 100 as the 1D reader: 3000 becomes 30, and anything under
        // 500 becomes 5.
        timeOut = timeOut / 100;

        Log.i(TAG, "setTimeOut()  timeOut=" + timeOut);

        DeviceAPI.getInstance().Barcode_2D_SetTimeOut(timeOut);
    }
}
