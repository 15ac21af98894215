/*
 * Switches the mt6370_pmu_led1 LED by writing "255" or "0" to its brightness file.
 * QcomScanLedProvider uses this class for model C60_6765_110. A single instance, created on
 * demand, keeps the File for that path and serves every caller.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Mt6370PmuLed extends ScanLed {
    private final String path = "/sys/class/leds/mt6370_pmu_led1/brightness";

    private static volatile Mt6370PmuLed instance = null;
    private File file;

    private Mt6370PmuLed() {
        file = new File(path);
    }

    /**
     * Builds the object on first call only. The synchronized re-check keeps racing threads from
     * constructing two.
     */
    public static Mt6370PmuLed getInstance() {
        if (instance == null) {
            synchronized (Mt6370PmuLed.class) {
                if (instance == null) {
                    instance = new Mt6370PmuLed();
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
