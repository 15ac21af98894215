/*
 * Controls one scan LED by writing text values to its sysfs trigger and brightness nodes. A lazily
 * created single instance builds a Led record holding both node paths, writes the mode value to
 * the trigger node, then turns the light off. on() and off() write "255" or "0" to the brightness
 * node and then store the new state in the record's isOn flag.
 */
package com.rscja.team.mtk.scanner.led;

import android.graphics.Color;
import android.util.Log;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class C6000_6762_ScanLed_mtk extends ScanLed {
    private static String TAG = "CW_C6000_6762_ScanLed";
    /**
     * Volatile so that a thread reading this outside the lock in getScanLed sees a fully
     * constructed instance.
     */
    private static volatile C6000_6762_ScanLed_mtk scanLed = null;

    private Led scan_led;

    private static final String LED_Mode_PATH_S = "/sys/class/leds/scan_led/trigger";
    private static final String LED_BRIGHTNESS_PATH_S = "/sys/class/leds/scan_led/brightness";


    private C6000_6762_ScanLed_mtk() {

        scan_led = new Led(Color.BLUE, LED_BRIGHTNESS_PATH_S, LED_Mode_PATH_S);

        // 设置当前模式
        setLedMode(scan_led);

        // Runs after the mode write, so the LED starts in a known off state whatever it showed
        // before.
        off();
    }

    public static C6000_6762_ScanLed_mtk getScanLed() {
        if (scanLed == null) {
            synchronized (C6000_6762_ScanLed_mtk.class) {
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and entering the block.
                if (scanLed == null) {
                    scanLed = new C6000_6762_ScanLed_mtk();
                }
            }
        }

        return scanLed;
    }


    /**
     * 设置灯光模式
     *
     */
    static void setLedMode(Led led) {
        if (led.getModePath() != null) {
            writeFile(led.getModePath(), "mode");
        }
    }
    /**
     * Opening the FileWriter replaces the node's content with value; returns true once it is
     * written and the writer closed, and false after logging when any IOException is raised.
     */
    static boolean writeFile(String nodePath, String value) {
        File file = new File(nodePath);
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(value);
            Log.d(TAG, "writer: " + value);
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "write fail");
            return false;
        }
    }


    @Override
    public void on() {
        LogUtility_mtk.myLogInfo(TAG, "on()");
        // set node value to 255
        writeFile(scan_led.getNodePath(), "255");
        // The flag is set even when writeFile returned false, so it records the last request, not
        // a confirmed hardware state.
        scan_led.setIsOn(true);
    }

    @Override
    public void off() {
        LogUtility_mtk.myLogInfo(TAG, "off()");
        // set node value to 0

        writeFile(scan_led.getNodePath(), "0");
        scan_led.setIsOn(false);
    }

    public class Led {
        private int color;
        private String nodePath;
        private Boolean isOn;
        private String modePath;

        public Led(int color, String nodePath, String modePath) {
            this.color = color;
            this.nodePath = nodePath;
            this.modePath = modePath;
            this.isOn = false;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getNodePath() {
            return nodePath;
        }

        public void setNodePath(String nodePath) {
            this.nodePath = nodePath;
        }

        public String getModePath() {
            return modePath;
        }

        public void setModePath(String modePath) {
            this.modePath = modePath;
        }

        public Boolean getIsOn() {
            return isOn;
        }

        public void setIsOn(Boolean isOn) {
            this.isOn = isOn;
        }
    }
}
