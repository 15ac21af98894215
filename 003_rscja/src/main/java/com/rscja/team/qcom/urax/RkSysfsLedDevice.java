/*
 * Drives the buzzer and lights by writing the text 1 or 0 to sysfs nodes under misc_power_en
 * through FileUtility.WriteFile. The fixed paths are its only state, and no result is returned to
 * the caller.
 */
package com.rscja.team.qcom.urax;

import com.rscja.utility.FileUtility;

import java.io.File;

public class RkSysfsLedDevice implements IURAxDevice{

    /**
     * Node paths written by the methods below: uhf_led1 to uhf_led4 serve antLedSwitch, led_read
     * the scan light and led_snifff the work light.
     */
    final String buzzerPath = "/sys/devices/platform/misc_power_en/buzz";
    final String uhfLed4Path = "/sys/devices/platform/misc_power_en/uhf_led4";
    final String uhfLed3Path = "/sys/devices/platform/misc_power_en/uhf_led3";
    final String uhfLed2Path = "/sys/devices/platform/misc_power_en/uhf_led2";
    final String uhfLed1Path = "/sys/devices/platform/misc_power_en/uhf_led1";
    final String ledReadPath = "/sys/devices/platform/misc_power_en/led_read";
    final String ledSnifffPath = "/sys/devices/platform/misc_power_en/led_snifff";
    private String deviceTag = "RKURAxDevice";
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
        // The work light is the led_snifff node, and the scan light below is the led_read node.
        FileUtility.WriteFile(new File(ledSnifffPath), "1", false);
    }

    @Override
    public void closeWorkLed() {
        FileUtility.WriteFile(new File(ledSnifffPath), "0", false);
    }

    @Override
    public void openScanLed() {
        FileUtility.WriteFile(new File(ledReadPath), "1", false);
    }

    @Override
    public void closeScanLed() {
        FileUtility.WriteFile(new File(ledReadPath), "0", false);
    }

    @Override
    public void antLedSwitch(int led, boolean enable) {
        // Antenna numbers map in reverse, so 1 writes uhf_led4 and 4 writes uhf_led1; any other
        // number writes nothing.
        switch (led) {
            case 1:
                FileUtility.WriteFile(new File(uhfLed4Path), enable ? "1" : "0", false);
                break;
            case 2:
                FileUtility.WriteFile(new File(uhfLed3Path), enable ? "1" : "0", false);
                break;
            case 3:
                FileUtility.WriteFile(new File(uhfLed2Path), enable ? "1" : "0", false);
                break;
            case 4:
                FileUtility.WriteFile(new File(uhfLed1Path), enable ? "1" : "0", false);
                break;
        }
    }

    /**
     * Does nothing; all four arguments are ignored.
     */
    @Override
    public void device127led(String dev, int out, int val, int num) {

    }
}
