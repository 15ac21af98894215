/*
 * Drives the gpio44-led LED as the scan indicator by writing "1" or "0" to its brightness file.
 * QcomScanLedProvider hands out this class for model C66_SMD450_90. A single lazily created
 * instance holds the File for that path.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Gpio44Led extends ScanLed {
     final String path = "/sys/class/leds/gpio44-led/brightness";

    private static volatile Gpio44Led instance = null;
    private File file;

    private Gpio44Led() {
        file = new File(path);
    }

    /**
     * Uses the double-checked locking on the volatile field. Every call after the first returns
     * the same object without taking the lock.
     */
    public static Gpio44Led getInstance() {
        if (instance == null) {
            synchronized (Gpio44Led.class) {
                if (instance == null) {
                    instance = new Gpio44Led();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the 255-based classes, on writes "1" here and off writes "0".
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
