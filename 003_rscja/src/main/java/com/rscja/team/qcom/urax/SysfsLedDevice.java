/*
 * Drives the buzzer and antenna lights by writing the text 1 or 0 to sysfs nodes under
 * misc_power_en through FileUtility.WriteFile. The work light, scan light and device127led methods
 * do nothing.
 */
package com.rscja.team.qcom.urax;

import com.rscja.utility.FileUtility;

import java.io.File;

public class SysfsLedDevice implements IURAxDevice{
    /**
     * Only the buzzer path is final; the other paths are plain fields used by antLedSwitch.
     */
    final String buzzerPath = "/sys/devices/platform/misc_power_en/buzz";
    String uhfLed4Path = "/sys/devices/platform/misc_power_en/uhf_led4";
    String uhfLed3Path = "/sys/devices/platform/misc_power_en/uhf_led3";
    String uhfLed2Path = "/sys/devices/platform/misc_power_en/uhf_led2";
    String uhfLed1Path = "/sys/devices/platform/misc_power_en/uhf_led1";
    String ledReadPath = "/sys/devices/platform/misc_power_en/led_read";
    String sysLed2Path = "/sys/devices/platform/misc_power_en/sys_led2";
    String ledSnifffPath = "/sys/devices/platform/misc_power_en/led_snifff";
    String gpio2Path = "/sys/devices/platform/misc_power_en/gpio2";
    @Override
    public void openBuzzer() {
        FileUtility.WriteFile(new File(buzzerPath), "1", false);
    }

    @Override
    public void closeBuzzer() {
        FileUtility.WriteFile(new File(buzzerPath), "0", false);
    }

    /**
     * Empty: the led_snifff and led_read nodes are reached only through antLedSwitch numbers 6 and
     * 8.
     */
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
    public void antLedSwitch(int led, boolean enable) {
        // Numbers 1 to 4 map in reverse to uhf_led4 down to uhf_led1, so 2 writes uhf_led3;
        // numbers outside 1 to 8 write nothing.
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
            // Numbers 5 to 8 address gpio2, led_snifff, sys_led2 and led_read, which are nodes
            // outside the uhf_led set.
            case 5:
                FileUtility.WriteFile(new File(gpio2Path), enable ? "1" : "0", false);
                break;
            case 6:
                FileUtility.WriteFile(new File(ledSnifffPath), enable ? "1" : "0", false);
                break;
            case 7:
                FileUtility.WriteFile(new File(sysLed2Path), enable ? "1" : "0", false);
                break;
            case 8:
                FileUtility.WriteFile(new File(ledReadPath), enable ? "1" : "0", false);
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
