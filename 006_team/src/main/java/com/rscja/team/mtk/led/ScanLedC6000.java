/*
 * Drives a scan LED through sysfs files. A lazily created singleton writes "mode" to the trigger
 * file once, in its constructor, and then switches the LED off. After that, on and off write "255"
 * or "0" to the brightness file and record the state in the inner config object. Every file write
 * goes through writeSysFile. It logs any IOException and returns false instead of throwing, so a
 * missing or unwritable sysfs node never stops construction or the on/off calls.
 */
package com.rscja.team.mtk.led;

import android.util.Log;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 *
 * <p>Description:扫描led控制类</p>
 *
 */
public class ScanLedC6000 extends ScanLed {
    private static final String BRIGHTNESS_PATH = "/sys/class/leds/scan_led/brightness";
    private static final String TRIGGER_PATH = "/sys/class/leds/scan_led/trigger";

    private static volatile ScanLedC6000 instance;
    private ScanLedC6000Config config;

    private ScanLedC6000() {
        // Holds the brightness and trigger paths that on, off and setMode read. The on flag starts
        // false.
        config = new ScanLedC6000Config(0xFF0000FF, BRIGHTNESS_PATH, TRIGGER_PATH);

        // Writes the trigger first, then brightness 0, so that the LED starts out switched off.
        setMode(config);
        off();
    }

    /**
     * Double-checked locking. The field is volatile and is checked again inside the class lock, so
     * the constructor, with its sysfs writes, runs once even when several threads call this at the
     * same time.
     */
    public static ScanLedC6000 getInstance() {
        if (instance == null) {
            synchronized (ScanLedC6000.class) {
                if (instance == null) {
                    instance = new ScanLedC6000();
                }
            }
        }
        return instance;
    }

    private static String TAG = "CW_C6000_6762_ScanLed";

    /**
     * An inner (non-static) class holding the sysfs paths and the last state requested. Only this
     * class creates it, in its constructor.
     */
    private class ScanLedC6000Config {
        public ScanLedC6000Config(int brightness, String brightnessPath, String triggerPath) {
            this.brightness = brightness;
            this.brightnessPath = brightnessPath;
            this.triggerPath = triggerPath;

            this.on = false;
        }

        int brightness;
        String triggerPath;
        String brightnessPath;
        Boolean on;

        public int getBrightness() {
            return brightness;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public String getBrightnessPath() {
            return brightnessPath;
        }

        public void setBrightnessPath(String brightnessPath) {
            this.brightnessPath = brightnessPath;
        }

        public String getTriggerPath() {
            return triggerPath;
        }

        public void setTriggerPath(String triggerPath) {
            this.triggerPath = triggerPath;
        }

        public Boolean getOn() {
            return on;
        }

        public void setOn(Boolean on) {
            this.on = on;
        }
    }

    /**
     * Does nothing when the trigger path is null, so a config without a trigger node skips this
     * step.
     */
    static void setMode(ScanLedC6000Config config) {
        if (config.getTriggerPath() != null) {
            writeSysFile(config.getTriggerPath(), "mode");
        }
    }

    /**
     * FileWriter opens the path for writing and truncates it. The value is written as plain text.
     * The method returns true only when opening, writing and closing all succeed, and false after
     * any IOException.
     */
    static boolean writeSysFile(String path, String value) {
        File file = new File(path);
        BufferedWriter writer;
        boolean sync_success;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(value);
            Log.d(TAG, "writer: " + value);
            writer.close();
            sync_success = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "write fail");
            sync_success = false;
        }
        return sync_success;
    }

    @Override
    public void on() {
        LogUtility_mtk.myLogInfo(TAG,"on()");
        // Full brightness is the fixed string "255". The stored brightness field is not used here.
        writeSysFile(config.getBrightnessPath(), "255");
        config.setOn(true);
    }

    @Override
    public void off() {
        LogUtility_mtk.myLogInfo(TAG,"off()");
        writeSysFile(config.getBrightnessPath(), "0");
        config.setOn(false);
    }
}
