/*
 * Switches the blue LED, used as a scan indicator, on or off by writing to its Linux LED class
 * brightness file. on() writes "255" and off() writes "0". One lazily created instance keeps the
 * File built from that path, so every caller writes to the same target.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class BlueLedBinary extends ScanLed {
    final String path = "/sys/class/leds/blue/brightness";

    private static volatile BlueLedBinary instance = null;
    private File file;

    private BlueLedBinary() {
        file = new File(path);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the object exists. The inner
     * check stops two threads that race past the first check from each building one. Because the
     * field is volatile, other threads see a fully constructed object.
     */
    public static BlueLedBinary getInstance() {
        if (instance == null) {
            synchronized (BlueLedBinary.class) {
                if (instance == null) {
                    instance = new BlueLedBinary();
                }
            }
        }
        return instance;
    }

    /**
     * True becomes "255" and false becomes "0", so only full brightness or off is ever written.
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
