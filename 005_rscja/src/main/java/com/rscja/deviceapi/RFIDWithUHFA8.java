/*
 * Provides the A8 UHF reader as a lazily created singleton built on RFIDWithUHFAxBase. Most
 * operations are inherited, and some are re-declared as synchronized so that init, free, inventory
 * start and stop, and antenna get and set on this instance run one at a time. Outputs 3 and 4 are
 * switched through native DeviceAPI calls keyed by the configured device name, and each returns
 * true only when the native call returns 0. inputStatus picks a sysfs status file by device model
 * and Android SDK level, reads its first line through ReadStatus, and unpacks two bits into GPI3
 * and GPI4 entries.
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
import com.rscja.team.qcom.deviceapi.RFIDWithUHFAxBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFA8 extends RFIDWithUHFAxBase implements IRFIDWithUHFA8 {
    private static String TAG = "DeviceAPI_RFIDWithUHFA8";
    private static RFIDWithUHFA8 single;

    private RFIDWithUHFA8() throws ConfigurationException {
        Log.d(TAG, "RFIDWithUHF8_qcom()");
    }

    /**
     * If the constructor throws ConfigurationException, single is left null, so a later call tries
     * to build the instance again.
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
     * Reads only the first line of the file. If the file is empty it returns null, because
     * readLine returns null at end of stream. If opening or reading throws, it returns the initial
     * empty string, since str is never reassigned. In both cases the caller treats the result as
     * having no data.
     */
    private static String ReadStatus(String urlPth) {
        BufferedReader buf = null;
        FileInputStream fi = null;
        InputStreamReader reader = null;
        String str = "";
        try {
            Log.i(TAG, "ReadStatus path=" + urlPth);
            fi = new FileInputStream(new File(urlPth));
            reader = new InputStreamReader(fi);
            buf = new BufferedReader(reader, 4096);
            String line = buf.readLine();
            str = line;
        } catch (Exception e) {
            Log.i(TAG, "ReadStatus ex=" + e.getMessage());
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (Exception e) {
                }
            }
            if (fi != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                }
            }
            if (fi != null) {
                try {
                    buf.close();
                } catch (Exception e3) {
                }
            }
        }
        return str;
    }

    @Override
    public synchronized boolean init(Context c) {
        return super.init(c);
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

    /**
     * Not synchronized, so setting the callback can overlap a running init or inventory call.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        super.setInventoryCallback(callback);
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
    public synchronized boolean setANT(List<AntennaState> antannas) {
        return super.setANT(antannas);
    }

    @Override
    public boolean output4Off() {
        // A native return code of 0 means success; for example, 0 gives true and any other value,
        // including a negative one, gives false.
        return (DeviceAPI.getInstance().A8UhfOutput4Off(config.getDeviceName()) == 0)
                ? true : false;
    }

    @Override
    public boolean output4On() {
        return (DeviceAPI.getInstance().A8UhfOutput4On(config.getDeviceName()) == 0)
                ? true : false;
    }

    @Override
    public boolean output3Off() {
        return (DeviceAPI.getInstance().A8UhfOutput3Off(config.getDeviceName()) == 0)
                ? true : false;
    }

    @Override
    public boolean output3On() {
        return (DeviceAPI.getInstance().A8UhfOutput3On(config.getDeviceName()) == 0)
                ? true : false;
    }

    @Override
    public List<GPIStateEntity> inputStatus() {

        String urlPth = "";
        // Only the A8_8909 model chooses a path by SDK level; every other model uses a single
        // fixed path.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            int version = Build.VERSION.SDK_INT;
            // SDK 26 and above use the soc:msmgpio_ctrl node, and older releases use the
            // msmgpio_ctrl.71 node.
            if (version >= 26)// Android8.0
            {
                Log.i(TAG, "Build.VERSION.SDK_INT =" + version);
                urlPth = "/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";
            } else {
                urlPth = "/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";
            }
        } else {
            urlPth = "sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        }
        String line = ReadStatus(urlPth);

        // Covers both results ReadStatus gives when there is no data: null for an empty file and
        // the empty string after a read error.
        if (line == null || line.isEmpty()) {
            return null;
        }
        // Only bits 0 and 1 are used: bit 0 is GPI3 and bit 1 is GPI4. For example, "3" gives GPI3
        // = 1 and GPI4 = 1, while "2" gives GPI3 = 0 and GPI4 = 1. A non-numeric line makes
        // parseInt throw NumberFormatException, which this method does not catch.
        int ret = Integer.parseInt(line);
        int ret6 = (ret >> 1) & 1;//GPI4
        int ret4 = ret & 1;//GPI3
        int[] sbuf = new int[2];
        sbuf[0] = ret4;
        sbuf[1] = ret6;
        // The list order is fixed, with GPI3 first and GPI4 second.
        List<GPIStateEntity> result = new ArrayList<GPIStateEntity>();
        result.add(new GPIStateEntity("GPI3", sbuf[0]));
        result.add(new GPIStateEntity("GPI4", sbuf[1]));
        return result;
    }

}
