/*
 * Declares on/off control of a buzzer, a work light, a scan light and numbered antenna lights.
 */
package com.rscja.team.qcom.urax;

public interface IURAxDevice {
    void openBuzzer();

    void closeBuzzer();

    void openWorkLed();

    void closeWorkLed();

    void openScanLed();

    void closeScanLed();

    void antLedSwitch(int ant, boolean enable);

    void device127led(String deviceName, int out, int val, int num);
}
