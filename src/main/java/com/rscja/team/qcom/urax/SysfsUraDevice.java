/*
 * Turns buzzer and antenna LED on/off requests into one-character writes, "1" for on and "0" for
 * off, to fixed sysfs nodes through FileUtility.WriteFile. The methods share no state beyond the
 * path fields, and nothing is returned, so callers get no report of whether a write took effect.
 */
package com.rscja.team.qcom.urax;

import com.rscja.utility.FileUtility;

import java.io.File;

/**
 * Drives the buzzer and antenna LEDs by writing "1" or "0" to sysfs nodes. The work and scan LED
 * calls do nothing on this device.
 */
public class SysfsUraDevice implements IURAxDevice {
    public final String buzzerPath = "/sys/devices/platform/misc_power_en/buzz";
    /**
     * Unlike buzzerPath, the LED paths are public and not final, and antLedSwitch reads them on
     * each call, so reassigning one redirects later writes for its antenna.
     */
    public String uhfLed4Path = "/sys/devices/platform/misc_power_en/uhf_led4";
    public String uhfLed3Path = "/sys/devices/platform/misc_power_en/uhf_led3";
    public String uhfLed2Path = "/sys/devices/platform/misc_power_en/uhf_led2";
    public String uhfLed1Path = "/sys/devices/platform/misc_power_en/uhf_led1";
    public String ledReadPath = "/sys/devices/platform/misc_power_en/led_read";
    public String sysLed2Path = "/sys/devices/platform/misc_power_en/sys_led2";
    public String ledSniffPath = "/sys/devices/platform/misc_power_en/led_snifff";
    public String gpio2Path = "/sys/devices/platform/misc_power_en/gpio2";

    @Override
    public void openBuzzer() {
        FileUtility.WriteFile(new File(buzzerPath), "1", false);
    }

    @Override
    public void closeBuzzer() {
        FileUtility.WriteFile(new File(buzzerPath), "0", false);
    }

    @Override
    public void openWorkLed() {
    }

    @Override
    public void closeWorkLed() {
    }

    @Override
    public void openScanLed() {
    }

    @Override
    public void closeScanLed() {
    }

    @Override
    public void antLedSwitch(int antennaNumber, boolean open) {
        // 天线编号映射到对应的 LED 节点
        switch (antennaNumber) {
            // Antennas 1..4 map to uhf_led4..uhf_led1 in reverse order. Antennas 5..8 map to the
            // other nodes as listed.
            case 1:
                // Example: antLedSwitch(3, false) reaches case 3 and writes "0" to the uhfLed2Path
                // node; antLedSwitch(1, true) writes "1" to the uhfLed4Path node.
                FileUtility.WriteFile(new File(uhfLed4Path), open ? "1" : "0", false);
                // Each case returns right after its write, so one call touches exactly one node.
                return;
            case 2:
                FileUtility.WriteFile(new File(uhfLed3Path), open ? "1" : "0", false);
                return;
            case 3:
                FileUtility.WriteFile(new File(uhfLed2Path), open ? "1" : "0", false);
                return;
            case 4:
                FileUtility.WriteFile(new File(uhfLed1Path), open ? "1" : "0", false);
                return;
            case 5:
                FileUtility.WriteFile(new File(gpio2Path), open ? "1" : "0", false);
                return;
            case 6:
                FileUtility.WriteFile(new File(ledSniffPath), open ? "1" : "0", false);
                return;
            case 7:
                FileUtility.WriteFile(new File(sysLed2Path), open ? "1" : "0", false);
                return;
            case 8:
                FileUtility.WriteFile(new File(ledReadPath), open ? "1" : "0", false);
                return;
            // Numbers outside 1..8 write nothing.
            default:
                return;
        }
    }

    /**
     * Does nothing on this device; any arguments are ignored.
     */
    @Override
    public void device127led(String deviceName, int pin, int ledNum, int ledLight) {

    }
}
