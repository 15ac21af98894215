/*
 * Lights or clears the blue LED by writing "255" or "0" to the same brightness file that
 * BlueLedBinary uses. QcomScanLedProvider returns this class for model P80_8786_130. A single
 * instance, created on first request, holds the File for that path.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class BlueLedPwm extends ScanLed  {
    private final String path = "/sys/class/leds/blue/brightness";

    private static BlueLedPwm instance = null;
    private final File file;

    private BlueLedPwm() {
        file = new File(path);
    }

    /**
     * The object is built only on the first call. The re-check inside the class lock keeps
     * concurrent first calls from creating two instances.
     */
    public static BlueLedPwm getInstance() {
        if (instance == null) {
            synchronized (BlueLedPwm.class) {
                if (instance == null) {
                    instance = new BlueLedPwm();
                }
            }
        }
        return instance;
    }

    /**
     * Writes "255" for on and "0" for off, with nothing in between.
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
