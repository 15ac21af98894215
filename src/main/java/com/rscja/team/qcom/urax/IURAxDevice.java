/*
 * Declares device controls for the buzzer, work LED, scan LED, per-antenna LEDs and a named-device
 * LED command. The interface holds no state and sets no call order; each behavior is left to
 * implementing classes.
 */
package com.rscja.team.qcom.urax;

public interface IURAxDevice {

    /**
     * 打开Beep
     */
    public void openBuzzer();

    /**
     * 关闭Beep
     */
    public void closeBuzzer();

    /**
     * 打开LED
     */
    public void openWorkLed();

    /**
     * 关闭LED灯
     */
    public void closeWorkLed();

    /**
     * 打开扫描头灯
     */
    public void openScanLed();

    /**
     * 关闭扫描头灯
     */
    public void closeScanLed();

    /**
     * 设置天线led
     */
    public void antLedSwitch(int antennaNumber,boolean open);

    /**
     * 发送指令设置led灯
     */
    public void device127led(String deviceName,int pin,int ledNum,int ledLight);
}
