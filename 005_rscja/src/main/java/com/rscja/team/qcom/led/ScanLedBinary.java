/*
 * Switches the scan LED by writing "1" or "0" to its brightness file. ScanLedPwm writes "255" to
 * the same file. QcomScanLedProvider returns this class for models C60_QCM2150_100 and
 * C60_SMD450_100. A single lazily created instance holds the File for that path.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class ScanLedBinary extends ScanLed {
    private final String path = "/sys/class/leds/scan/brightness";

    private static volatile ScanLedBinary instance = null;
    private File file;

    private ScanLedBinary() {
        file = new File(path);
    }

    /**
     * Double-checked locking on the volatile field. Once created, the instance is returned without
     * entering the lock.
     */
    public static ScanLedBinary getInstance() {
        if (instance == null) {
            synchronized (ScanLedBinary.class) {
                if (instance == null) {
                    instance = new ScanLedBinary();
                }
            }
        }
        return instance;
    }

    /**
     * Writes "1" for on and "0" for off.
     */
    private void write(boolean on) {
        FileUtility.WriteFile(file, on ? "1" : "0", false);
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
