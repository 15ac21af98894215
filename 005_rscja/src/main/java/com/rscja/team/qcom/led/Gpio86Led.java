/*
 * Drives the gpio86-led LED as the scan indicator by writing "1" or "0" to its brightness file.
 * QcomScanLedProvider selects this class for model C61_SMD450_90. One shared instance, created on
 * first use, keeps the File for that path.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Gpio86Led extends ScanLed {
    final String path = "/sys/class/leds/gpio86-led/brightness";

    private static volatile Gpio86Led instance = null;
    private File file;

    private Gpio86Led() {
        file = new File(path);
    }

    /**
     * The lock is taken only while the instance is still null. The second null check inside it
     * keeps construction to a single object.
     */
    public static Gpio86Led getInstance() {
        if (instance == null) {
            synchronized (Gpio86Led.class) {
                if (instance == null) {
                    instance = new Gpio86Led();
                }
            }
        }
        return instance;
    }

    /**
     * Writes "1" to switch on and "0" to switch off.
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
