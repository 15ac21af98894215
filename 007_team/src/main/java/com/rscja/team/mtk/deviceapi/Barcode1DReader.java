/*
 * Drives a one-dimensional barcode engine through native DeviceAPI calls, each addressed with the
 * device name, UART and baud rate held in a 1D device configuration. One lazily created instance
 * is shared, and its synchronized methods serialize open, scan, timeout and close. open(Context)
 * first pings the scanner service by broadcast and waits before it opens the port, then marks
 * power on and prepares the scan LED. The LED then blinks on each non-empty scan and is released
 * by close. The plain open() skips both the broadcast and the LED setup.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode1D;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.team.mtk.scanner.led.ScanLed_mtk;

/**
 * 条码操作类
 */
public class Barcode1DReader extends BarcodeBase implements IBarcode1D {
    private static final String logTag = "a";
    private static Barcode1DReader instance = null;
    /**
     * Supplies the name, UART and baud rate to every native call; setBaudrate only changes this
     * object, so a new rate is first used by the next open.
     */
    protected DeviceConfiguration_mtk deviceConfig = DeviceConfiguration_mtk.builder1DConfiguration();
    private Context context = null;

    private Barcode1DReader() throws ConfigurationException {
    }

    /**
     * Created on the first call and reused afterwards, so the 1D configuration field is built
     * once, when that first instance is constructed.
     */
    public static synchronized Barcode1DReader getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (Barcode1DReader.class) {
                if (instance == null) {
                    instance = new Barcode1DReader();
                }
            }
        }

        return instance;
    }

    /**
     * Fetched only by open(Context); after a plain open() it stays null unless open(Context) has
     * succeeded before, and then scans do not blink.
     */
    private ScanLed_mtk scanLed = null;

    @Override
    public synchronized boolean open(Context context) {
        //先发送广播通知扫描服务
        if (context != null) {
            Log.e(logTag, "jdoe-----open----packageName=" + context.getPackageName());
            Intent intent = new Intent("com.rscja.scanner.action.YID_STATUS_CHECK");
            //添加发送广播调用者的包名
            intent.setPackage("com.rscja.scanner");
            intent.putExtra("caller_package", context.getPackageName());
            context.sendBroadcast(intent);

            //这里延迟了800ms，给扫描服务以初始化的时间
            try {
                // The sleep runs while this instance's lock is held, so every other synchronized
                // call on the reader also waits the full 800 ms.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The native open reports success as 1; any other code is logged and becomes false,
        // leaving the power flag and LED untouched.
        int error = DeviceAPI.getInstance().Barcode_1D_Open(deviceConfig.getDeviceName(), deviceConfig.getUart(), deviceConfig.getBaudrate());
        if (error == 1) {
            setPowerOn(true);
            if (scanLed == null) {
                scanLed = ScanLedManage_mtk.getInstance().getScanLed();
            }
            if (scanLed != null)
                scanLed.init(context);
            this.context = context;
            return true;
        } else {
            Log.e(logTag, "open() err:" + error);
            return false;
        }
    }

    @Override
    public synchronized boolean open() {
        int error = DeviceAPI.getInstance().Barcode_1D_Open(deviceConfig.getDeviceName(), deviceConfig.getUart(), deviceConfig.getBaudrate());
        if (error == 1) {
            setPowerOn(true);
            return true;
        } else {
            Log.e(logTag, "open() err:" + error);
            return false;
        }
    }

    @Override
    public boolean setBaudrate(int baudrate) {
        deviceConfig.setBaudrate(baudrate);
        return true;
    }

    @Override
    public synchronized String scan() {
        byte[] scan = DeviceAPI.getInstance().Barcode_1D_Scan(deviceConfig.getDeviceName());
        // The LED blinks only for a non-empty result; an empty array is still decoded, giving an
        // empty string.
        if (scan != null && (scan.length > 0)) {
            if (scanLed != null)
                scanLed.blink();
        }
        // If the device returns null, null is returned. The bytes are decoded with the platform
        // default charset.
        return scan == null ? null : new String(scan);
    }

    @Override
    public synchronized byte[] scanBarcode() {
        byte[] scan = DeviceAPI.getInstance().Barcode_1D_Scan(deviceConfig.getDeviceName());
        if (scan != null && (scan.length > 0)) {
            if (scanLed != null)
                scanLed.blink();
        }
        return scan;
    }

    @Override
    public synchronized void setTimeOut(int time) {
        // Clamps to 500..10000 ms and then sends the value in 100 ms units: 3000 becomes 30, 200
        // is raised to 500 and sent as 5, and 20000 is cut to 10000 and sent as 100.
        if (time < 500) {
            time = 500;
        } else if (time > 10000) {
            time = 10000;
        }
        time = time / 100;
        Log.i(logTag, "setTimeOut()  timeOut=" + time);
        DeviceAPI.getInstance().Barcode_1D_SetTimeOut(time);
    }

    @Override
    public boolean stopScan() {
        Log.i(logTag, "Barcode_1D_stopScan()");
        int error = DeviceAPI.getInstance().Barcode_1D_StopScan(deviceConfig.getDeviceName());
        if (error == 1) {
            return true;
        } else {
            Log.e(logTag, "stopScan() err:" + error);
            return false;
        }
    }


    @Override
    public synchronized boolean close() {
        int error = DeviceAPI.getInstance().Barcode_1D_Close(deviceConfig.getDeviceName());
        if (error == 1) {
            setPowerOn(false);
            // The LED reference is kept after free, so a later open(Context) re-initialises the
            // same object.
            if (scanLed != null)
                scanLed.free();
            return true;
        } else {
            Log.e(logTag, "close() err:" + error);
            return false;
        }
    }
}
