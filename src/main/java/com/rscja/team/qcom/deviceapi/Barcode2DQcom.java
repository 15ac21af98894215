/*
 * Drives a 2D barcode engine through the native DeviceAPI singleton. Each call uses the device
 * name, UART and baud rate from a configuration built once in the constructor. A process-wide
 * instance comes from getInstance; callers open it, call scan or scanBarcode repeatedly,
 * optionally call stopScan, and finally close. Opening succeeds only when the native call returns
 * 1, which also initialises the LED light and sets the inherited power flag; close releases the
 * LED and clears that flag on success. Once a Context has been supplied through open(Context),
 * each non-empty scan result flashes the LED and stopScan turns it off.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode2D;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

public class Barcode2DQcom extends PowerSwitchable implements IBarcode2D
{
    /**
     * Shared instance created lazily by getInstance; it stays null while construction keeps
     * failing.
     */
    public static Barcode2DQcom instance = null;
    public static final String TAG = "b";
    /**
     * Supplies the device name, UART and baud rate to the native calls; assigned once in the
     * constructor.
     */
    public DeviceConfiguration_qcom configuration;

    /**
     * Set only by open(Context); while it is null, scans and stopScan leave the LED untouched.
     */
    public Context context = null;
    
    /**
     * Constructor
     * 
     * @exception ConfigurationException Configuration exception
     **/
    public Barcode2DQcom() throws ConfigurationException {
        // Initialize the configuration
    	configuration = DeviceConfiguration_qcom.builder2DConfiguration();
    }

    // 获取实例
    public synchronized static Barcode2DQcom getInstance() {
        if (instance == null) {
            synchronized (Barcode2DQcom.class) {
                if (instance == null) {// 两次判断instance==null
                    try {
                        instance = new Barcode2DQcom();
                    } catch (ConfigurationException e) {
                        // On ConfigurationException the trace is printed, instance stays null and
                        // null is returned, so a later call tries construction again.
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * open power and open barcode device
     */
    @Override
    public synchronized boolean open() {
        int ret = DeviceAPI.getInstance().Barcode_2D_Open( configuration.getDeviceName(), configuration.getUart(), configuration.getBaudrate());
        if (ret == 1) {
            // LED setup and the power flag change only after the native open reports 1; any other
            // code is logged and false is returned with power state unchanged.
            LedLight.getInstance().init();
            setPowerOn(true);
            return true;
        } else {
            LogUtil.log("open() err:", ret, TAG);
            return false;
        }
    }

    @Override
    public synchronized boolean open(Context context){
        int ret = DeviceAPI.getInstance().Barcode_2D_Open(configuration.getDeviceName(), configuration.getUart(), configuration.getBaudrate());
        // The context is stored before the result is checked, so LED flashing is enabled for later
        // scans even when this open fails.
        this.context = context;
        if (ret == 1) {
            LedLight.getInstance().init();
            setPowerOn(true);
            return true;
        } else {
            LogUtil.log("open() err:", ret, TAG);
            return false;
        }
    }

    /** 
     * send scan cmd to device and receive scan result
     */
    @Override
    public synchronized String scan() {
        byte[] readBuffer = DeviceAPI.getInstance().Barcode_2D_Scan(configuration.getDeviceName());
        // A null or empty buffer means nothing was read, so the LED flashes only for actual data.
        if (readBuffer != null && readBuffer.length > 0 && context != null) {
            LedLight.getInstance().flash(context);
        }
        // Bytes are decoded with the platform default charset; a null buffer yields null and an
        // empty one yields an empty string.
        return readBuffer == null ? null : new String(readBuffer);
    }

    @Override
    public synchronized byte[] scanBarcode(){
        byte[] readBuffer = DeviceAPI.getInstance().Barcode_2D_Scan(configuration.getDeviceName());
        if(readBuffer != null && readBuffer.length > 0 && context != null){
            LedLight.getInstance().flash(context);
        }
        // Raw bytes are returned undecoded, null included, so callers choose the charset.
        return readBuffer;
    }

    /**
     * stop scan when scan barcode
     * @return <br>if stop scan success return true else return false
     */
    @Override
    public boolean stopScan() {
        // Runs without the instance lock, so it is not blocked by a synchronized scan running on
        // another thread.
        int ret = DeviceAPI.getInstance().Barcode_2D_StopScan(configuration.getDeviceName());
        if(context != null){
            // The LED is switched off whatever the native stop returns.
            LedLight.getInstance().turnOff(context);
        }
        if (ret == 1) {
            return true;
        } else {
            LogUtil.log("stopScan() err:", ret, TAG);
            return false;
        }
    }

    /**
     * close power and close device
     */
    @Override
    public synchronized boolean close() {
        int ret = DeviceAPI.getInstance().Barcode_2D_Close(configuration.getDeviceName());
        // The LED is released before the result is checked, so it is freed even when the native
        // close fails.
        LedLight.getInstance().release();
        if (ret == 1) {
            setPowerOn(false);
            return true;
        } else {
            LogUtil.log("close() err:", ret, TAG);
            return false;
        }
    }

    /**
     * <br> set scan timeout
     * @param timeOutDelta The recommended value is between 500 and 10000
     */
    @Override
    public synchronized void setTimeOut(int timeOutDelta) {
        int timeOut = timeOutDelta;
        if (timeOut < 500) {
            timeOut = 500;
        } else if (timeOut > 10000) {
            timeOut = 10000;
        }
        // Clamped milliseconds become tenths of a second by integer division: 3250 becomes 32, 200
        // is raised to 500 and becomes 5, and 20000 is capped at 10000 and becomes 100.
        timeOut = timeOut / 100;
        Log.i(TAG, "setTimeOut()  timeOut=" + timeOut);
        DeviceAPI.getInstance().Barcode_2D_SetTimeOut(timeOut);
    }
}
