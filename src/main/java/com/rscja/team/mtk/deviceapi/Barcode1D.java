/*
 * Runs a 1D barcode scanner as a lazily created singleton, passing the device name, UART and baud
 * rate from a configuration built in the constructor to the DeviceAPI singleton's 1D calls.
 * open(Context) first broadcasts a status check to the scanner package, naming the calling
 * package, and waits 800 ms. It then opens the engine and, on success, sets the power flag and
 * fetches and initialises a scan LED. The plain open() does only the engine open and the power
 * flag. Scans blink that LED when data arrives, and a successful close frees it, so LED feedback
 * needs an earlier open(Context).
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode1D;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;
import com.rscja.team.mtk.DeviceConfiguration_mtk;

/**
 * 1D scanner. The DeviceAPI calls here report success as 1, unlike the RFID calls, which use 0.
 */
public class Barcode1D extends PoweredDevice implements IBarcode1D {
    public static final String LOG_TAG = "a";
    /**
     * Filled on the first getInstance() call; if the constructor throws ConfigurationException the
     * field stays null and the next call tries again.
     */
    public static Barcode1D instance;
    /**
     * Built once in the constructor; every device call reads the device name from it, and open
     * also reads the UART and baud rate.
     */
    public DeviceConfiguration_mtk configuration;
    /**
     * Set only by a successful open(Context); the plain open() leaves it unchanged.
     */
    public Context context = null;
    /**
     * Fetched on the first successful open(Context) and kept afterwards, including after close();
     * it stays null if the manager returns none, and then scans never blink.
     */
    public ScanLed scanLed = null;

    public Barcode1D() throws ConfigurationException {
        configuration = DeviceConfiguration_mtk.builder1DConfiguration();
    }

    public static synchronized Barcode1D getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (Barcode1D.class) {
                if (instance == null) {
                    instance = new Barcode1D();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized boolean open(Context context) {
        if (context != null) {

            Log.e(LOG_TAG,"jdoe-----open----packageName="+context.getPackageName());
            // sendBroadcast is asynchronous, so the fixed 800 ms pause below is the only wait for
            // the scanner package to react before the port opens.
            Intent intent = new Intent("com.rscja.scanner.action.YID_STATUS_CHECK");
            intent.setPackage("com.rscja.scanner");
            intent.putExtra("caller_package",context.getPackageName());
            context.sendBroadcast(intent);
            try {
                // The sleep runs while this object's lock is held, so other synchronized calls
                // wait too; an interrupt is only printed and the open goes ahead.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A null context skips the broadcast but still reaches this open.
        int result = DeviceAPI.getInstance().Barcode_1D_Open(configuration.getDeviceName(), configuration.getUart(), configuration.getBaudrate());
        if (result == 1) {
            setPowerOn(true);
            if(scanLed == null){
                scanLed = ScanLedManage.getInstance().getScanLed();
            }
            if (scanLed != null){
                // init runs on every successful open(Context), even when the context is null.
                scanLed.init(context);
            }
            this.context = context;
            return true;
        } else {
            LogUtil.log("open() err:", result, LOG_TAG);
            return false;
        }
    }

    /**
     * Scans after this open blink only if an earlier open(Context) already obtained the LED.
     */
    @Override
    public synchronized boolean open() {
        int result = DeviceAPI.getInstance().Barcode_1D_Open(configuration.getDeviceName(), configuration.getUart(), configuration.getBaudrate());
        if (result == 1) {
            setPowerOn(true);
            return true;
        } else {
            LogUtil.log("open() err:", result, LOG_TAG);
            return false;
        }
    }

    /**
     * Only the stored configuration changes and no device call is made, so the new rate reaches
     * the device on the next open.
     */
    @Override
    public boolean setBaudrate(int baudrate) {
        configuration.setBaudrate(baudrate);
        return true;
    }

    @Override
    public synchronized String scan() {
        byte[] data = DeviceAPI.getInstance().Barcode_1D_Scan(configuration.getDeviceName());
        // Blinks only when data came back.
        if(data != null && data.length > 0 && scanLed != null) {
            scanLed.blink();
        }
        // A null result stays null; other bytes are decoded with the platform default charset.
        return data == null ? null : new String(data);
    }

    @Override
    public synchronized byte[] scanBarcode() {
        byte[] data = DeviceAPI.getInstance().Barcode_1D_Scan(configuration.getDeviceName());
        if(data != null && data.length > 0 && scanLed != null) {
            scanLed.blink();
        }
        return data;
    }

    @Override
    public synchronized void setTimeOut(int timeout) {
        // The timeout is clamped to 500..10000 ms and sent in 100 ms units. For example, 3250
        // becomes 32, and 200 becomes 5.
        if (timeout < 500) {
            timeout = 500;
        } else if (timeout > 10000) {
            timeout = 10000;
        }
        int timeOut = timeout / 100;
        Log.i(LOG_TAG, "setTimeOut()  timeOut=" + timeOut);
        DeviceAPI.getInstance().Barcode_1D_SetTimeOut(timeOut);
    }

    /**
     * Not synchronized, so it can run while another thread is inside the synchronized scan().
     */
    @Override
    public boolean stopScan() {
        Log.i(LOG_TAG, "Barcode_1D_stopScan()");
        int result = DeviceAPI.getInstance().Barcode_1D_StopScan(configuration.getDeviceName());
        if (result == 1) {
            return true;
        } else {
            LogUtil.log("stopScan() err:", result, LOG_TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean close() {
        int result = DeviceAPI.getInstance().Barcode_1D_Close(configuration.getDeviceName());
        if (result == 1) {
            setPowerOn(false);
            // The LED is freed and the power flag cleared only when the close succeeded.
            if(scanLed != null) {
                scanLed.free();
            }
            return true;
        } else {
            LogUtil.log("close() err:", result, LOG_TAG);
            return false;
        }
    }


    @Override
    public boolean isPowerOn() {
        return powerOn;
    }
}
