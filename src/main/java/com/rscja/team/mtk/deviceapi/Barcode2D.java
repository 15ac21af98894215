/*
 * Runs a 2D barcode scanner as a lazily created singleton, with the device name, UART and baud
 * rate taken from a configuration built in the constructor. Both open variants call the same
 * DeviceAPI open and, on success, initialise the shared LedLightController and set the power flag;
 * open(Context) also records the context. The scan calls flash the LED for non-empty data,
 * stopScan turns it off and close releases it, each through the controller singleton. Flashing and
 * turn-off need a stored context, so callers that want LED feedback open with a context.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode2D;
import com.rscja.team.mtk.DeviceConfiguration_mtk;

/**
 * 2D scanner. As with the 1D class, a DeviceAPI result of 1 means success.
 */
public class Barcode2D extends PoweredDevice implements IBarcode2D {
    public static final String LOG_TAG = "b";
    /**
     * Created on the first getInstance() call; a ConfigurationException leaves it null, so the
     * next call retries.
     */
    public static Barcode2D instance;
    public DeviceConfiguration_mtk configuration;
    /**
     * The plain open() does not touch this field, so a context from an earlier open(Context) stays
     * in use.
     */
    public Context context = null;

    public Barcode2D() throws ConfigurationException {
        configuration = DeviceConfiguration_mtk.builder2DConfiguration();
    }

    public static synchronized Barcode2D getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (Barcode2D.class) {
                if (instance == null) {
                    instance = new Barcode2D();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized boolean open() {
        int result = DeviceAPI.getInstance().Barcode_2D_Open(configuration.getDeviceName(), configuration.getUart(), configuration.getBaudrate());
        if (result == 1) {
            // init2 runs only after a successful open, in both open variants.
            LedLightController.getInstance().init2();
            setPowerOn(true);
            return true;
        } else {
            LogUtil.log("open() err:", result, LOG_TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean open(Context context) {
        int result = DeviceAPI.getInstance().Barcode_2D_Open(configuration.getDeviceName(), configuration.getUart(), configuration.getBaudrate());
        // The context is kept even when the open fails. Scan flashes and stopScan's LED turn-off
        // depend on it.
        this.context = context;
        if (result == 1) {
            LedLightController.getInstance().init2();
            setPowerOn(true);
            return true;
        } else {
            LogUtil.log("open() err:", result, LOG_TAG);
            return false;
        }
    }

    @Override
    public synchronized String scan() {
        byte[] data = DeviceAPI.getInstance().Barcode_2D_Scan(configuration.getDeviceName());
        // Flashes only for non-empty data and only when a context was given.
        if(data != null && data.length > 0 && context!= null) {
            LedLightController.getInstance().flash(context);
        }
        // Both a null and an empty result become an empty string, so callers cannot tell a failed
        // read from an empty one here.
        return data == null ? "" : new String(data);
    }

    @Override
    public synchronized byte[] scanBarcode() {
        byte[] data = DeviceAPI.getInstance().Barcode_2D_Scan(configuration.getDeviceName());
        if(data != null && data.length > 0 && context!= null) {
            LedLightController.getInstance().flash(context);
        }
        // Returns the raw array, null included.
        return data;
    }

    /**
     * Not synchronized, so it can run while another thread is inside scan(). The LED is turned off
     * before the result is checked, so this happens even when the stop fails.
     */
    @Override
    public boolean stopScan() {
        int result = DeviceAPI.getInstance().Barcode_2D_StopScan(configuration.getDeviceName());

        if(context!= null){
            LedLightController.getInstance().turnOff(context);
        }

        if (result == 1) {
            return true;
        } else {
            LogUtil.log("stopScan() err:", result, LOG_TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean close() {
        int result = DeviceAPI.getInstance().Barcode_2D_Close(configuration.getDeviceName());
        // The LED is released even when the close fails, but the power flag is cleared only on
        // success.
        LedLightController.getInstance().release();

        if (result == 1) {
            setPowerOn(false);
            return true;
        } else {
            LogUtil.log("close() err:", result, LOG_TAG);
            return false;
        }
    }

    @Override
    public synchronized void setTimeOut(int timeout) {
        // The timeout is clamped to 500..10000 ms and sent in 100 ms units. For example, 1500
        // becomes 15.
        if (timeout < 500) {
            timeout = 500;
        } else if (timeout > 10000) {
            timeout = 10000;
        }
        int timeOut = timeout / 100;
        Log.i(LOG_TAG, "setTimeOut()  timeOut=" + timeOut);
        DeviceAPI.getInstance().Barcode_2D_SetTimeOut(timeOut);
    }

    @Override
    public boolean isPowerOn() {
        return powerOn;
    }
}
