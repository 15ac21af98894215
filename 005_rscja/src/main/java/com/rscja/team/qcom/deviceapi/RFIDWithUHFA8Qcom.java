/*
 * Drives the A8 UHF reader's extra I/O: two outputs are switched through native DeviceAPI calls
 * keyed by the configured device name, and two opto-coupled inputs are read from a sysfs status
 * file. The lifecycle, antenna and notification methods only delegate to the base class.
 * inputStatus picks the status file path from the model and SDK level, reads its first line
 * through ReadStatus, and splits the number into two bit flags.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFA8Qcom extends RFIDWithUHFAxBase implements IRFIDWithUHFA8 {
    private static String logTag = "DeviceAPI_RFIDWithUHFA8";

    @Override
    public synchronized boolean free() {
        return super.free();
    }

    @Override
    public void successNotify() {
        super.successNotify();
    }

    @Override
    public void led() {
        super.led();
    }

    @Override
    public void buzzer() {
        super.buzzer();
    }

    @Override
    public synchronized List<AntennaState> getANT() {
        return super.getANT();
    }

    @Override
    public synchronized boolean setANT(List<AntennaState> mAntennaStates) {
        return super.setANT(mAntennaStates);
    }

    protected RFIDWithUHFA8Qcom() throws ConfigurationException {
        Log.d(logTag, "RFIDWithUHF8_qcom()");
    }

    @Override
    public boolean output4Off() {
        // The native call reports success as 0, and any other code becomes false; the other three
        // output methods follow the same rule.
        return DeviceAPI.getInstance().A8UhfOutput4Off(config.getDeviceName()) == 0;
    }

    @Override
    public boolean output4On() {
        return DeviceAPI.getInstance().A8UhfOutput4On(config.getDeviceName()) == 0;
    }

    @Override
    public boolean output3Off() {
        return DeviceAPI.getInstance().A8UhfOutput3Off(config.getDeviceName()) == 0;
    }

    @Override
    public boolean output3On() {
        return DeviceAPI.getInstance().A8UhfOutput3On(config.getDeviceName()) == 0;
    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        String file;
        // The A8_8909 model has two possible sysfs paths, chosen by whether the Android SDK level
        // is at least 26; every other model uses one fixed path.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            if (Build.VERSION.SDK_INT >= 26) {
                int sdkVersion = Build.VERSION.SDK_INT;
                Log.i(logTag, "Build.VERSION.SDK_INT =" + sdkVersion);
                file = "/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";
            } else {
                file = "/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";
            }
        } else {
            file = "sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        }
        String gpioStatus = ReadStatus(file);
        // A missing or unreadable file makes ReadStatus return its initial empty string, and an
        // empty file gives null from readLine; either way this method returns null instead of a
        // list.
        if (gpioStatus != null && !gpioStatus.isEmpty()) {
            // parseInt throws NumberFormatException on a non-numeric line, and nothing here
            // catches it. Example: a line of "2" gives gpi1 = 2, so GPI3 = 0 and GPI4 = 1.
            int gpi1 = Integer.parseInt(gpioStatus);
            // bit 0 holds GPI3, bit 1 holds GPI4
            int[] arrayOfGPIStatus = {gpi1 & 0x1, gpi1 >> 1 & 0x1};
            List<GPIStateEntity> mGPIStateEntities = new ArrayList<>();
            mGPIStateEntities.add(new GPIStateEntity("GPI3", arrayOfGPIStatus[0]));
            mGPIStateEntities.add(new GPIStateEntity("GPI4", arrayOfGPIStatus[1]));
            return mGPIStateEntities;
        }
        return null;
    }

    /**
     * Returns the first line of the file at path st without its line terminator; any exception
     * while opening or reading is logged and swallowed, so the caller then sees an empty string.
     */
    private static String ReadStatus(String st) {
        String res = "";
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            Log.i(logTag, "ReadStatus path=" + st);
            File f = new File(st);
            fis = new FileInputStream(f);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr, 4096);
            res = br.readLine();
        } catch (Exception e) {
            Log.i(logTag, "ReadStatus ex=" + e.getMessage());
        } finally {
            // the first failing close stops the remaining ones
            try {
                if (fis != null)
                    fis.close();
                if (fis != null)
                    isr.close();
                if (fis != null)
                    br.close();
            } catch (Exception e2) {
            }
        }
        return res;
    }
}
