/*
 * Switches the scan LED by writing "255" or "0" to the same brightness file ScanLedBinary uses
 * with "1". QcomScanLedProvider picks this class for models C66P_SM6115_110 and C61P_SM6115_110.
 * One shared instance, built on first request, holds the File.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class ScanLedPwm  extends ScanLed  {
     final String path = "/sys/class/leds/scan/brightness";
    private static volatile ScanLedPwm instance = null;
    private File file;

    private ScanLedPwm() {
        file = new File(path);
    }

    /**
     * Creates the instance only while it is null, re-checking under the class lock so concurrent
     * first calls still yield one object.
     */
    public static ScanLedPwm getInstance() {
        if (instance == null) {
            synchronized (ScanLedPwm.class) {
                if (instance == null) {
                    instance = new ScanLedPwm();
                }
            }
        }
        return instance;
    }

    /**
     * Writes "255" for on and "0" for off.
     */
    private void write(boolean on) {
        FileUtility.WriteFile(file, on ? "255" : "0", false);
    }

    @Override
    public void on() {
        LogUtility_qcom.myLogInfo(TAG, "on()");
        write(true);
    }

    @Override
    public void off() {
        LogUtility_qcom.myLogInfo(TAG, "off()");
        write(false);
    }
}
