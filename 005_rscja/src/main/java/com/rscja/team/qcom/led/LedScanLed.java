/*
 * Turns the led_scan LED on or off by writing "255" or "0" to its brightness file. It logs under
 * its own tag field rather than the TAG inherited from ScanLed. QcomScanLedProvider returns this
 * class for model MC50_4350_120. It is a lazily built singleton.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class LedScanLed extends ScanLed {

    /**
     * on() and off() pass this to the logger in place of the inherited TAG.
     */
    protected String tag = "MC50_4350_12_ScanLed_qcom";

    final String path = "/sys/class/leds/led_scan/brightness";

    private static volatile LedScanLed instance = null;
    private File file;

    private LedScanLed() {
        file = new File(path);
    }

    /**
     * Double-checked locking on a volatile field gives one shared instance, even when the first
     * calls arrive on several threads.
     */
    public static LedScanLed getInstance() {
        if (instance == null) {
            synchronized (LedScanLed.class) {
                if (instance == null) {
                    instance = new LedScanLed();
                }
            }
        }
        return instance;
    }

    private void write(boolean on) {
        FileUtility.WriteFile(file, on ? "255" : "0", false);
    }

    @Override
    public void on() {
        LogUtility_qcom.myLogInfo(tag, "on()");
        write(true);
    }

    @Override
    public void off() {
        LogUtility_qcom.myLogInfo(tag, "off()");
        write(false);
    }
}
