/*
 * Switches the reader's buzzer, two status LEDs and antenna LEDs through DeviceAPI.UHFLedOnOff,
 * always passing the device name from the configuration built in the constructor, an LED id, and 1
 * for on or 0 for off. Ids 101 and 103 swap roles by model: A8_8909 uses 103 for work and 101 for
 * scan, while A8_8953_90 and "URA4_SM6115_130" use 101 for work and 103 for scan. On any other
 * model the work and scan methods do nothing. Every method returns early when the configuration is
 * null.
 */
package com.rscja.team.qcom.urax;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

public class URAxDevice implements IURAxDevice {

    /**
     * The buzzer goes through the same LED call as the lights, with its own id 102.
     */
    private final int buzzerLedId = 102;
    private final int ledOnValue = 1;
    private final int ledOffValue = 0;

    /**
     * Which of these two ids is the work LED and which the scan LED is decided per model in the
     * LED methods below.
     */
    private final int ledIdLow = 101;//低位
    private final int ledIdHigh = 103;//高位

    private DeviceConfiguration_qcom deviceConfiguration = null;

    public URAxDevice() {
        // When building the configuration throws, the exception is only printed and
        // deviceConfiguration stays null, so every later call returns without acting.
        try {
            deviceConfiguration = DeviceConfiguration_qcom.builderUHFConfiguration();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openBuzzer() {
        if (deviceConfiguration == null) return;
        DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), buzzerLedId, ledOnValue);
    }

    @Override
    public void closeBuzzer() {
        if (deviceConfiguration == null) return;
        DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), buzzerLedId, ledOffValue);
    }

    @Override
    public void openWorkLed() {
        if (deviceConfiguration == null) return;
        // The model string is compared with equals in each branch, so a model matching none of the
        // three leaves both LEDs untouched.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdHigh, ledOnValue);

        } else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdLow, ledOnValue);

        } else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130")) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdLow, ledOnValue);

        }
    }

    @Override
    public void closeWorkLed() {
        if (deviceConfiguration == null) return;


        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdHigh, ledOffValue);

        } else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdLow, ledOffValue);

        } else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130")) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdLow, ledOffValue);

        }
    }

    @Override
    public void openScanLed() {
        if (deviceConfiguration == null) return;

        // The mapping here is the reverse of openWorkLed, so on A8_8909 the scan LED is 101, but
        // on the other two models it is 103.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdLow, ledOnValue);

        } else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdHigh, ledOnValue);

        } else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130")) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdHigh, ledOnValue);

        }
    }

    @Override
    public void closeScanLed() {
        if (deviceConfiguration == null) return;

        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdLow, ledOffValue);

        } else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdHigh, ledOffValue);

        } else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130")) {
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), ledIdHigh, ledOffValue);

        }
    }

    /**
     * Sets one antenna's LED, for example antId 3 with flag true sends LED id 3 with value 1.
     */
    @Override
    public void antLedSwitch(int antId, boolean flag) {
        if (deviceConfiguration == null) return;
        // Only antennas 1 to 8 are accepted; any other id returns without a call, and these ids
        // never reach the buzzer or status LED ids 101 to 103.
        if (antId < 1 || antId > 8) return;
        DeviceAPI.getInstance().UHFLedOnOff(deviceConfiguration.getDeviceName(), antId, flag ? 1 : 0);
    }

}
