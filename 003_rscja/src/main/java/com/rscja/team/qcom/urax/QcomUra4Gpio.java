/*
 * Switches a set of digital outputs and reads four input states for UHF devices. Each output
 * method returns false when no configuration was built. On device CW127_SM6115_130 it then calls
 * CW27UhfOutput1OnAndOff with an output number and 1 or 0; on other devices it calls a per-output
 * DeviceAPI function that takes only the device name. A return code of 0 becomes true. inputStatus
 * reads one line from a sysfs status file chosen by model and Android version, and splits its low
 * four bits into GPI1 to GPI4 entries.
 */
package com.rscja.team.qcom.urax;

import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class QcomUra4Gpio implements IURA4Gpio {
    /**
     * Null when building failed; every output method checks it first, while inputStatus does not
     * use it and picks its path from the static model instead.
     */
    DeviceConfiguration_qcom configuration;
    static String TAG="QcomURA4Gpio";

    /**
     * If building the configuration throws, configuration stays null and every output method
     * returns false.
     */
    public QcomUra4Gpio() {
        try {
            configuration = DeviceConfiguration_qcom.builderUHFConfiguration();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first line of the file at DevicePath, or an empty string when the file does not
     * exist or when opening or reading throws, the exception only being logged; an existing empty
     * file yields null from readLine, which inputStatus checks for.
     */
    private String readSysFile(String DevicePath) {
        String ReValue = "";
        File File_Device = new File(DevicePath);
        FileInputStream fin = null;
        InputStreamReader inputreader = null;
        BufferedReader buffreader = null;
        try {
            if (File_Device.exists()) {
                fin = new FileInputStream(File_Device);
                inputreader = new InputStreamReader(fin);
                // Only one line is read, so anything after the first line break is ignored.
                buffreader = new BufferedReader(inputreader, 4 * 1024);
                ReValue = buffreader.readLine();
            }
        } catch (Exception ex) {
            Log.i(TAG, "-------ReadStatus----------ex=" + ex.getMessage());
        } finally {
            // Each close has its own try, so a failure closing one stream still lets the others be
            // closed.
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception ex) {

                }
            }
            if (inputreader != null) {
                try {
                    inputreader.close();
                } catch (Exception ex1) {

                }
            }
            if (buffreader != null) {
                try {
                    buffreader.close();
                } catch (Exception e) {

                }
            }
        }
        return ReValue;
    }

    @Override
    public boolean output1Off() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
                // CW27UhfOutput1OnAndOff takes the output number (1 to 3) and 1 for on or 0 for
                // off, so output1Off passes (name, 1, 0); a return code of 0 is success.
                return DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(configuration.getDeviceName(), 1, 0) == 0;
        } else {
            // Other devices map output 1 to the A8UhfOutput3 call; as in every output method, a
            // return code of 0 becomes true and anything else becomes false.
            if(DeviceAPI.getInstance().A8UhfOutput3Off(configuration.getDeviceName())==0)return true;
            return false;
        }
    }

    @Override
    public boolean output1On() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(configuration.getDeviceName(), 1, 1) == 0;
        } else {
            if(DeviceAPI.getInstance().A8UhfOutput3On(configuration.getDeviceName())==0)return true;
            return false;
        }
    }

    @Override
    public boolean output2Off() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(configuration.getDeviceName(), 2, 0) == 0;
        } else {
            // Output 2 maps to A8UhfOutput4 on devices other than CW127_SM6115_130.
            if(DeviceAPI.getInstance().A8UhfOutput4Off(configuration.getDeviceName())==0)return true;
            return false;
        }
    }

    @Override
    public boolean output2On() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(configuration.getDeviceName(), 2, 1) == 0;
        } else {
            if(DeviceAPI.getInstance().A8UhfOutput4On(configuration.getDeviceName())==0)return true;
            return false;
        }
    }

    @Override
    public boolean output3On() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(configuration.getDeviceName(), 3, 1) == 0;
        } else {
            // Output 3 maps to the A4OptoCoupler3 calls outside CW127_SM6115_130.
            if(DeviceAPI.getInstance().A4OptoCoupler3On(configuration.getDeviceName())==0)return true;
            return false;
        }
    }

    @Override
    public boolean output3Off() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(configuration.getDeviceName(), 3, 0) == 0;
        } else {
            if(DeviceAPI.getInstance().A4OptoCoupler3Off(configuration.getDeviceName())==0)return true;
            return false;
        }
    }

    @Override
    public boolean output4On() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            // CW127_SM6115_130 has no fourth output here: false is returned without any call, as
            // in output4Off and the four Wiegand data methods.
            return false;
        } else {
            if(DeviceAPI.getInstance().A4OptoCoupler4On(configuration.getDeviceName())==0)return true;
            return false;

        }

    }

    @Override
    public boolean output4Off() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return false;
        } else {
            if(DeviceAPI.getInstance().A4OptoCoupler4Off(configuration.getDeviceName())==0)return true;
            return false;
        }

    }

    @Override
    public boolean outputWgData0On() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return false;
        } else {
            if(DeviceAPI.getInstance().A4WgData0On(configuration.getDeviceName())==0)return true;
            return false;
        }

    }

    @Override
    public boolean outputWgData0Off() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return false;
        } else {
            if(DeviceAPI.getInstance().A4WgData0Off(configuration.getDeviceName())==0)return true;
            return false;
        }

    }

    @Override
    public boolean outputWgData1On() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return false;
        } else {
            if(DeviceAPI.getInstance().A4WgData1On(configuration.getDeviceName())==0)return true;
            return false;
        }

    }

    @Override
    public boolean outputWgData1Off() {
        if (configuration == null) return false;
        if ("CW127_SM6115_130".equals(configuration.getDeviceName())) {
            return false;
        } else {
            if(DeviceAPI.getInstance().A4WgData1Off(configuration.getDeviceName())==0)return true;
            return false;
        }

    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        String filePath = null;
        // The path depends on the model: A8_8909 uses one of two paths chosen by Android version,
        // and every other model uses the third.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            // Build.VERSION_CODES.O is API level 26, so a device at 26 or above reads the
            // soc:msmgpio_ctrl node and an older one reads the soc.0 node.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.i(TAG,"Build.VERSION.SDK_INT ="+Build.VERSION.SDK_INT);
                filePath = "/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";//新android版本
            } else {
                filePath = "/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";//老android版本
            }
        } else {
            filePath = "sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        }
        String result = readSysFile(filePath);
        // A missing or unreadable file gives "" and an empty file gives null; both end in the null
        // return below instead of a list.
        if (result != null && !result.isEmpty()) {
            // Text that is not a decimal integer, including text with trailing spaces, makes
            // parseInt throw NumberFormatException out of this method.
            int value = Integer.parseInt(result);
            // bit n of the status value is the state of GPI n+1
            int[] gpi = new int[4];
            // Example: a file reading 5 (binary 0101) gives GPI1 = 1, GPI2 = 0, GPI3 = 1, GPI4 =
            // 0; bits above the fourth are ignored.
            gpi[0] = (value >> 0) & 0x1;
            gpi[1] = (value >> 1) & 0x1;
            gpi[2] = (value >> 2) & 0x1;
            gpi[3] = (value >> 3) & 0x1;

            // The list always holds four entries in the order GPI1 to GPI4, each with state 0 or
            // 1.
            List<GPIStateEntity> enlist = new ArrayList<GPIStateEntity>();
            enlist.add(new GPIStateEntity("GPI1", gpi[0]));
            enlist.add(new GPIStateEntity("GPI2", gpi[1]));
            enlist.add(new GPIStateEntity("GPI3", gpi[2]));
            enlist.add(new GPIStateEntity("GPI4", gpi[3]));
            return enlist;
        }
        // Null, not an empty list, signals that no status could be read, so callers must check for
        // it.
        return null;
    }
}
