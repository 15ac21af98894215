/*
 * Drives the buzzer and the indicator LEDs of a UHF device through DeviceAPI.UHFLedOnOff, sending
 * ledOnValue or ledOffValue. Every method first needs the DeviceConfiguration_qcom built in the
 * constructor and returns without effect while it is null. Routing then depends on two inputs. The
 * configured device name "CW127_SM6115_130" is served only by device127led and
 * openBuzzer/closeBuzzer. For other device names, the static getModel result picks the LED id for
 * the work and scan lights.
 */
package com.rscja.team.qcom.urax;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

public class Ura4ApiDevice implements IURAxDevice {
    /**
     * LED ids passed as the second argument of UHFLedOnOff; antLedSwitch instead passes the
     * antenna number itself as the id.
     */
    public final int buzzerLedId = 102;
    public final int ledOnValue = 1;
    public final int ledOffValue = 0;
    public final int workLedId = 101;
    public final int scanLedId = 103;

    /**
     * 设备配置
     */
    public DeviceConfiguration_qcom deviceConfig = null;

    /**
     * If builderUHFConfiguration throws ConfigurationException, the stack trace is printed and
     * deviceConfig stays null, which turns every method below into a no-op.
     */
    public Ura4ApiDevice() {
        // 初始化设备配置
        try {
            deviceConfig = DeviceConfiguration_qcom.builderUHFConfiguration();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The buzzer is switched like an LED, through id 102, and is not filtered by device name or
     * model.
     */
    @Override
    public void openBuzzer() {
        if (deviceConfig == null) return;
        DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), buzzerLedId, ledOnValue);
    }

    @Override
    public void closeBuzzer() {
        if (deviceConfig == null) return;
        DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), buzzerLedId, ledOffValue);
    }

    /**
     * On A8_8909 the work light is driven through scanLedId (103), while on A8_8953_90 and
     * "URA4_SM6115_130" it uses workLedId (101); any other model gets no call.
     */
    @Override
    public void openWorkLed() {
        if (deviceConfig == null) return;
        if(!"CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), scanLedId, ledOnValue);
            else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), workLedId, ledOnValue);
                // URA4-SM6115-130 工作灯
            else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130"))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), workLedId, ledOnValue);
        }
    }

    /**
     * Mirror of openWorkLed with ledOffValue; its branches must match openWorkLed so that the id
     * switched on is the one switched off.
     */
    @Override
    public void closeWorkLed() {
        if (deviceConfig == null) return;
        if(!"CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), scanLedId, ledOffValue);
            else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), workLedId, ledOffValue);
                // URA4-SM6115-130 工作灯
            else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130"))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), workLedId, ledOffValue);
        }
    }

    /**
     * Ids are the reverse of the work light: A8_8909 uses workLedId (101), while A8_8953_90 and
     * "URA4_SM6115_130" use scanLedId (103).
     */
    @Override
    public void openScanLed() {
        if (deviceConfig == null) return;
        if(!"CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), workLedId, ledOnValue);
            else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), scanLedId, ledOnValue);
                // URA4-SM6115-130 扫描灯
            else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130"))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), scanLedId, ledOnValue);
        }
    }

    @Override
    public void closeScanLed() {
        if (deviceConfig == null) return;
        if(!"CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), workLedId, ledOffValue);
            else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), scanLedId, ledOffValue);
                // URA4-SM6115-130 扫描灯
            else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130"))
                DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), scanLedId, ledOffValue);
        }
    }

    @Override
    public void antLedSwitch(int antennaNumber, boolean open) {
        if (deviceConfig == null) return;
        if(!"CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            int maxAnt = 8;
            if(deviceConfig.getDeviceName().equals("CW127_SM6115_130"))
                maxAnt = 4;

            // Antenna numbers outside the range are dropped silently; for example antennaNumber 3
            // with open true sends id 3 and value 1, while 0 or 9 sends nothing.
            if (antennaNumber < 1 || antennaNumber > maxAnt) {
                return;
            }
            DeviceAPI.getInstance().UHFLedOnOff(deviceConfig.getDeviceName(), antennaNumber, open ? ledOnValue : ledOffValue);
        }
    }

    /**
     * Forwards its own deviceName argument, not the configured name, to CW127UHFLedOnOff, and only
     * when the configured device is "CW127_SM6115_130".
     */
    @Override
    public void device127led(String deviceName, int pin, int ledNum, int ledLight) {
        if (deviceConfig == null) return;
        if(!"CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {

        }else{
            DeviceAPI.getInstance().CW127UHFLedOnOff(deviceName, pin, ledNum, ledLight);
        }
    }
}
