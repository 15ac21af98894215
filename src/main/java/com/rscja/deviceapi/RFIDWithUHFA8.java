/*
 * Drives a UHF RFID reader board by reusing an inherited base-class implementation, and adds
 * board-specific output and input handling. Most overrides call the superclass, several of them
 * declared synchronized so they run under this singleton's monitor. Outputs 3 and 4 go to
 * DeviceAPI with the configured device name, and success is judged by a zero return. Inputs are
 * read from a sysfs status file whose path depends on the device model and the Android API level.
 * The file's first line is parsed into two bit flags.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFA8Qcom;
import com.rscja.team.qcom.deviceapi.RfidUhfAxBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the base class for most of its behaviour. Only the notification, output and input
 * methods differ from a plain pass-through.
 */
@Deprecated
public class RFIDWithUHFA8 extends RfidUhfAxBase implements IRFIDWithUHFA8 {
    /**
     * Holds the one instance. It is read and written only inside getInstance, under the class's
     * static monitor.
     */
    private static RFIDWithUHFA8 single = null;
    private static String TAG = "DeviceAPI_RFIDWithUHFA8";

    /**
     * Only logs. Any setup comes from the base-class constructor, which runs first.
     */
    private RFIDWithUHFA8() throws ConfigurationException {
        Log.d(TAG, "RFIDWithUHF8_qcom()");
    }


    /**
     * The method is static synchronized, so the whole body runs under the RFIDWithUHFA8 class
     * lock. The inner block then also takes the RFIDWithUHFA8Qcom class lock before creating the
     * instance.
     */
    public static synchronized RFIDWithUHFA8 getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (RFIDWithUHFA8Qcom.class) {
                if (single == null) {
                    single = new RFIDWithUHFA8();
                }
            }

        }

        return single;
    }


    /**
     * Returns the first line of the file at path. It returns "" if opening or reading throws, and
     * null if the file is empty, because readLine gives null at end of stream.
     */
    private static String ReadStatus(String path) {
        String status = "";
        FileInputStream fis = null;
        InputStreamReader ips = null;
        BufferedReader reader = null;
        try {
            Log.i(TAG, "ReadStatus path=" + path);
            File f = new File(path);
            fis = new FileInputStream(f);
            ips = new InputStreamReader(fis);
            reader = new BufferedReader(ips, 4096);
            status = reader.readLine();
        } catch (Exception ex) {
            Log.i(TAG, "ReadStatus ex=" + ex.getMessage());
        } finally {
            // All three streams are closed in the finally block whether reading succeeded or not.
            // Errors during close are swallowed, so the result is still returned.
            try {
                if (fis != null)
                    fis.close();
                if (ips != null)
                    ips.close();
                if (reader != null)
                    reader.close();
            } catch (Exception ex) {
            }
        }

        return status;
    }

    /**
     * These synchronized overrides make init, free, start and stop take this object's monitor
     * before entering the base class, so calls from different threads run one at a time.
     */
    @Override
    public synchronized boolean init(Context context) {
        return super.init(context);
    }

    @Override
    public synchronized boolean free() {
        return super.free();
    }

    @Override
    public synchronized boolean startInventoryTag() {
        return super.startInventoryTag();
    }

    @Override
    public synchronized boolean stopInventory() {
        return super.stopInventory();
    }


    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        super.setInventoryCallback(callback);
    }

    /**
     * Plays the LED and then the buzzer, in that order, through the base-class implementations.
     */
    @Override
    public void successNotify() {
        led();
        buzzer();
    }

    @Override
    public void led() {
        super.led();
    }

    @Override
    public void buzzer() {
        super.buzzer();
    }


    /**
     * Antenna reads and writes also take the instance lock, so they cannot interleave with init or
     * inventory start/stop on this class.
     */
    @Override
    public synchronized List<AntennaState> getANT() {
        return super.getANT();
    }

    @Override
    public synchronized boolean setANT(List<AntennaState> antList) {
        return super.setANT(antList);
    }


    /**
     * DeviceAPI returns 0 for success. Any other code, including negatives, becomes false.
     */
    @Override
    public boolean output4Off() {
        if (DeviceAPI.getInstance().A8UhfOutput4Off(config.getDeviceName()) == 0)
            return true;
        return false;
    }

    @Override
    public boolean output4On() {
        if (DeviceAPI.getInstance().A8UhfOutput4On(config.getDeviceName()) == 0)
            return true;
        return false;
    }

    @Override
    public boolean output3Off() {
        if (DeviceAPI.getInstance().A8UhfOutput3Off(config.getDeviceName()) == 0)
            return true;
        return false;
    }

    @Override
    public boolean output3On() {
        if (DeviceAPI.getInstance().A8UhfOutput3On(config.getDeviceName()) == 0)
            return true;
        return false;

    }

    /**
     * Returns null when the status file cannot be read or is empty. Otherwise it returns a
     * two-element list, GPI3 then GPI4.
     */
    @Override
    public List<GPIStateEntity> inputStatus() {
        // Default path, used for every model except A8_8909.
        String cmdpath = "sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        int sys_ver = Build.VERSION.SDK_INT;
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            // On A8_8909, API level 26 or higher uses one sysfs path and older releases use
            // another.
            if (sys_ver >= 26) {
                Log.i(TAG, "Build.VERSION.SDK_INT =" + sys_ver);
                cmdpath = "/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";
            } else
                cmdpath = "/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";
        }

        String state = ReadStatus(cmdpath);
        if (state == null || state.isEmpty())
            return null;
        // Integer.parseInt throws NumberFormatException on a non-numeric line, and this method
        // does not catch it.
        int i = Integer.parseInt(state);
        // Bit 0 maps to GPI3 and bit 1 to GPI4. For example, "2" gives GPI3=0 and GPI4=1, and "3"
        // gives 1 for both.
        int gpi3Status = i & (0x01);
        int gpi4Status = (i >> 1) & (0x01);
        int[] ret = new int[2];
        ret[0] = gpi3Status;
        ret[1] = gpi4Status;
        List<GPIStateEntity> gpiState = new ArrayList<GPIStateEntity>();
        gpiState.add(new GPIStateEntity("GPI3", ret[0]));
        gpiState.add(new GPIStateEntity("GPI4", ret[1]));
        return gpiState;
    }

}
