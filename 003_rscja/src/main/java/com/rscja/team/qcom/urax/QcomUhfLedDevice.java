/*
 * Turns a buzzer and lights on and off through DeviceAPI.UHFLedOnOff, passing the device name from
 * a UHF configuration built once in the constructor, a channel number and 1 or 0. Every method
 * returns without a call when that configuration is null. All but device127led also return on
 * device CW127_SM6115_130, while device127led acts only there and passes its four arguments
 * unchanged to CW127UHFLedOnOff. The work and scan lights pick their channel from
 * DeviceConfiguration_qcom.getModel(), and a model outside the three compared gets no call.
 */
package com.rscja.team.qcom.urax;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

public class QcomUhfLedDevice implements IURAxDevice {
    /**
     * Channel numbers given as the second argument of UHFLedOnOff are 102 for the buzzer, 101 for
     * the work light and 103 for the scan light; antLedSwitch instead passes its antenna number as
     * the channel.
     */
    private final int buzzerChannel = 102;
    /**
     * Values passed as the third argument: 1 switches the channel on, 0 switches it off.
     */
    private final int onValue = 1;
    private final int offValue = 0;
    private final int workLedChannel = 101;
    private final int scanLedChannel = 103;
    private DeviceConfiguration_qcom configuration=null;

    /**
     * A failed configuration build leaves configuration null, so each method then returns
     * without acting.
     */
    public QcomUhfLedDevice() {
        try {
            configuration = DeviceConfiguration_qcom.builderUHFConfiguration();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void openBuzzer() {
        // Each method starts with this guard: with no configuration, or on the CW127_SM6115_130
        // device, nothing is sent and the call is silently skipped.
        if(configuration == null || ("CW127_SM6115_130").equals(configuration.getDeviceName())){
            return;
        }
        DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), buzzerChannel, onValue);
    }
    @Override
    public void closeBuzzer() {
        if(configuration == null || ("CW127_SM6115_130").equals(configuration.getDeviceName())){
            return;
        }
        DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), buzzerChannel, offValue);
    }

    @Override
    public void openWorkLed() {
        if(configuration == null || ("CW127_SM6115_130").equals(configuration.getDeviceName())){
            return;
        }
        // On A8_8909 the work light is sent on channel 103 and the scan light on 101, the reverse
        // of A8_8953_90 and URA4_SM6115_130, which use 101 for work and 103 for scan.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedChannel, onValue);
        }else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {//光敏工作灯.Port101
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedChannel, onValue);;

        }else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130")) {//光敏工作灯.Port101
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedChannel, onValue);;

        }

    }

    @Override
    public void closeWorkLed() {
        if(configuration == null || ("CW127_SM6115_130").equals(configuration.getDeviceName())){
            return;
        }
        // Mirrors openWorkLed with value 0, so on and off for the same model address the same
        // channel.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedChannel, 0);
        }else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {//光敏工作灯.Port101
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedChannel, offValue);
        }else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130")) {//光敏工作灯.Port101
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedChannel, offValue);
        }

    }

    @Override
    public void openScanLed() {
        if(configuration == null || ("CW127_SM6115_130").equals(configuration.getDeviceName())){
            return;
        }
        // The channel choice per model is the reverse of openWorkLed, e.g. A8_8909 sends 101 here.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedChannel, onValue);
        }else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedChannel, onValue);;
        }else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130")) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedChannel, onValue);;
        }

    }

    @Override
    public void closeScanLed() {
        if(configuration == null || ("CW127_SM6115_130").equals(configuration.getDeviceName())){
            return;
        }
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedChannel, 0);
        }else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedChannel, offValue);
        }else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130")) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedChannel, offValue);
        }
    }

    @Override
    public void antLedSwitch(int led, boolean enable) {
        if(configuration == null || ("CW127_SM6115_130").equals(configuration.getDeviceName())){
            return;
        }
        // On every device that reaches this point the limit is 8: led 1 to 8 is sent as channel 1
        // to 8 with value 1 or 0, while 0 or 9 returns without a call.
        int max=8;
        if(configuration.getDeviceName().equals("CW127_SM6115_130")){
            max=4;
        }
        if (led < 1 || led > max) {
            return;
        }
        int ledValue = enable ? 1 : 0;
        DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), led, ledValue);
    }

    @Override
    public void device127led(String dev, int out, int val, int num) {
        // This guard is the inverse of the others, so only CW127_SM6115_130 proceeds; dev is the
        // caller's value and is passed as given, not taken from the configuration.
        if(configuration == null || !("CW127_SM6115_130").equals(configuration.getDeviceName())){
            return;
        }
        DeviceAPI.getInstance().CW127UHFLedOnOff(dev, out, val, num);
    }
}
