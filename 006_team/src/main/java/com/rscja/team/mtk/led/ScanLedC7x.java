/*
 * Controls a blue scan LED through sysfs. A lazily created singleton writes "mode" to the trigger
 * node, then writes "0" to the brightness node so the light starts off. Afterwards on and off
 * write "255" or "0" to the brightness node and keep the requested state in an inner config. The
 * sysfs paths are the same as the ones ScanLedC90 uses. writeSysFile reports write errors only
 * through the log and its boolean result. It throws nothing, so on and off return normally even
 * when the node is missing.
 */
package com.rscja.team.mtk.led;

import android.util.Log;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ScanLedC7x extends ScanLed {
    private static final String BRIGHTNESS_PATH = "/sys/class/leds/blue_scan/brightness";
    private static final String TRIGGER_PATH = "/sys/class/leds/blue_scan/trigger";
    private static volatile ScanLedC7x instance;
    private ScanLedC7xConfig config;

    private ScanLedC7x() {
        // Builds the config before setMode and off run, because both of them read their paths from
        // it.
        config = new ScanLedC7xConfig(0xFF0000FF, BRIGHTNESS_PATH, TRIGGER_PATH);
        setMode(config);

        // Makes sure the LED is dark when the singleton is first handed out.
        off();
    }

    /**
     * A lazy singleton. The volatile field and the second null check under the class lock make
     * sure that only one instance is built and the trigger is written once.
     */
    public static ScanLedC7x getInstance() {
        if (instance == null) {
            synchronized (ScanLedC7x.class) {
                if (instance == null) {
                    instance = new ScanLedC7x();
                }
            }
        }
        return instance;
    }

    private static String TAG = "CW_C7X_6765_ScanLed";

    /**
     * Holds the brightness and trigger paths and a Boolean on flag, set by on() and off() and
     * false at first.
     */
    private class ScanLedC7xConfig {
        public ScanLedC7xConfig(int brightness, String brightnessPath, String triggerPath) {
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
     * The trigger node is written only when a trigger path is configured.
     */
    static void setMode(ScanLedC7xConfig config) {
        if (config.getTriggerPath() != null) {
            writeSysFile(config.getTriggerPath(), "mode");
        }
    }

    /**
     * Replaces the file's contents with the value through a FileWriter. The result is true if the
     * write and close both finish, or false after an IOException, which is logged.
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
        // The brightness node receives the literal "255", whatever the config's brightness field
        // holds.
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
