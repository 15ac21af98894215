/*
 * Adds A8-specific outputs, input reads and a success notice to the shared UHF reader base class.
 * The two outputs are switched through native DeviceAPI calls keyed by the configured device name,
 * and each reports success when the call returns 0. Input states come from a sysfs text file whose
 * path depends on the device model and Android API level, and the integer in that file is split
 * into two bits. Release and antenna access defer to the base class under this object's lock.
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

/**
 * A8 uhf
 */
public class RFIDWithUHFA8Qcom extends RfidUhfAxBase implements IRFIDWithUHFA8
{
    public static String TAG = "DeviceAPI_RFIDWithUHFA8";
    /**
     * Constructor
     * @throws ConfigurationException Configuration exception
     */
    public RFIDWithUHFA8Qcom() throws ConfigurationException {
	    super();
	    Log.d(TAG, "RFIDWithUHF8_qcom()");
	}

    /**
     * Reads the first line of the given file; returns an empty string if it cannot be read.
     */
    public static String ReadStatus(String path) {
        FileInputStream fr = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        // Stays empty when opening or reading throws; an empty file makes readLine return null, so
        // callers can get either null or an empty string.
        String readLine = "";
        try {
            Log.i(TAG, "ReadStatus path=" + path);
            File f = new File(path);
            fr = new FileInputStream(f);
            ir = new InputStreamReader(fr);
            br = new BufferedReader(ir, 4096);
            readLine = br.readLine();
        } catch (Exception e) {
            Log.i(TAG, "ReadStatus ex=" + e.getMessage());
        } finally {
            // Each non-null stream is closed and close failures are ignored, so no exception
            // leaves this method.
            try {
                if (fr != null) {
                    fr.close();
                }
                if (ir != null) {
                    ir.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e2) {
                // close failures are ignored
            }
        }
        return readLine;
    }

	@Override
	public synchronized boolean free() {
		// Overridden only to run the base release under this object's lock.
		return super.free();
	}

	@Override
	public void successNotify() {
		// The LED blink runs before the buzzer.
		led();
		buzzer();
	}

	@Override
	public void led() {
		// Blink parameters are fixed values passed to the base class's ledBlink.
		ledBlink(100, 20);
	}

	@Override
	public void buzzer() {
		super.buzzer();
	}

	@Override
	public synchronized List<AntennaState> getANT() {
	    // Both antenna methods only add synchronization around the base implementations.
	    return super.getANT();
	}

	@Override
	public synchronized boolean setANT(List<AntennaState> list) {
		return super.setANT(list);
	}

	@Override
	public boolean output4Off() {
		// A native result of 0 counts as success here, unlike the barcode calls, which expect 1.
		return (DeviceAPI.getInstance().A8UhfOutput4Off(config.getDeviceName()) == 0);
	}

	@Override
	public boolean output4On() {
		return (DeviceAPI.getInstance().A8UhfOutput4On(config.getDeviceName()) == 0);
	}

	@Override
	public boolean output3Off() {
		return (DeviceAPI.getInstance().A8UhfOutput3Off(config.getDeviceName()) == 0);
	}

	@Override
	public boolean output3On() {
		return (DeviceAPI.getInstance().A8UhfOutput3On(config.getDeviceName()) == 0);
	}

    @Override
    public List<GPIStateEntity> inputStatus() {
        // Used for every model except A8_8909, which picks one of two absolute paths depending on
        // whether the API level is at least 26.
        String path = "sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            if (Build.VERSION.SDK_INT >= 26) {
                Log.i(TAG, "Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
                path = "/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";
            } else {
                path = "/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";
            }
        }
        String data = ReadStatus(path);
        // A missing, unreadable or empty file yields null rather than an empty list.
        if (data == null || data.isEmpty()) {
            return null;
        }
        // Non-numeric content makes parseInt throw NumberFormatException, and nothing here catches
        // it.
        int v = Integer.parseInt(data);
        // Bit 0 is GPI3 and bit 1 is GPI4: a value of 2 gives GPI3 0 and GPI4 1, and a value of 3
        // gives 1 for both.
        int gpi3 = v & 1;
        int gpi4 = (v >> 1) & 1;
        int[] statusArray = new int[]{gpi3, gpi4};
        // List order is fixed, with GPI3 first and then GPI4.
        List<GPIStateEntity> list = new ArrayList<>();
        list.add(new GPIStateEntity("GPI3", statusArray[0]));
        list.add(new GPIStateEntity("GPI4", statusArray[1]));
        return list;
    }
}
