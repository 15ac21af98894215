package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.urax.Ura4GpioController;
import com.rscja.team.qcom.urax.IURA4Gpio;
import com.rscja.team.qcom.urax.URA4GpioDevice;

import java.util.List;

/**
 * UHF reader over UART whose output and input lines are handled by a platform-specific IURA4Gpio;
 * the GPIO calls below only delegate to it.
 */
public class RfidWithUhfQcom extends RfidWithUhfUartBase implements IRFIDWithUHFA4, IUHFOfAndroidUart {


    public static RfidWithUhfQcom instance;
    public static String TAG = "DeviceAPI_RFIDWithUHFA8";
    public IURA4Gpio gpio = null;


    public RfidWithUhfQcom() throws ConfigurationException {
        Log.d(TAG, "RFIDWithUHF4_qcom()");

    }

    /**
     * 获得实例
     */
    public static synchronized RfidWithUhfQcom getInstance15() throws ConfigurationException {
        // The first call creates the shared instance; later calls return that same object.
        if (instance == null) {
            synchronized (RfidWithUhfQcom.class) {
                if (instance == null) {
                    instance = new RfidWithUhfQcom();
                }
            }
        }
        return instance;
    }

    /**
     * The GPIO implementation is picked on first use and kept: the "rockchip" platform gets
     * URA4GpioDevice and every other platform gets Ura4GpioController.
     */
    public IURA4Gpio getIUrt4Gpio() {
        if (gpio == null) {
            if (DeviceConfiguration_qcom.getPlatform().equals("rockchip")) {
                gpio = new URA4GpioDevice();
            } else {
                gpio = new Ura4GpioController();
            }
        }

        return gpio;
    }

    /**
     * These overrides add only locking on this instance, so free, getANT and setANT never run at
     * the same time on one reader.
     */
    @Override
    public synchronized boolean free() {
        return super.free();
    }

    /**
     * 获取天线状态
     */
    @Override
    public synchronized List<AntennaState> getANT() {
        return super.getANT();
    }

    /**
     * 设置天线状态
     */

    @Override
    public synchronized boolean setANT(List<AntennaState> list) {
        return super.setANT(list);
    }

    /**
     * 将output2设置为 低电平
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean output2Off() {
        // Every GPIO method goes through getIUrt4Gpio, so whichever is called first chooses the
        // implementation.
        return getIUrt4Gpio().output2Off();
    }

    /**
     * 将output2设置为 高电平
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean output2On() {
        return getIUrt4Gpio().output2On();
    }

    /**
     * 将output1设置为 低电平
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean output1Off() {
        return getIUrt4Gpio().output1Off();
    }

    /**
     * 将output1设置为 高电平
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean output1On() {
        return getIUrt4Gpio().output1On();
    }

    /**
     * 输入io的电平状态
     *
     * @return List<GPIStateEntity>
     */
    @Override
    public List<GPIStateEntity> inputStatus() {
        return getIUrt4Gpio().inputStatus();
    }

    /**
     * 设置output3 为1
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean output3On() {
        return getIUrt4Gpio().output3On();
    }

    /**
     * 设置output3 为0
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean output3Off() {
        return getIUrt4Gpio().output3Off();
    }

    /**
     * 设置output4 为1
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean output4On() {
        return getIUrt4Gpio().output4On();
    }

    /**
     * 设置output4 为0
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean output4Off() {
        return getIUrt4Gpio().output4Off();
    }

    /**
     * 设置wireData_0 为1
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean outputWgData0On() {
        return getIUrt4Gpio().outputWgData0On();
    }

    /**
     * 设置wireData_0 为0
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean outputWgData0Off() {
        return getIUrt4Gpio().outputWgData0Off();
    }

    /**
     * 设置wireData_1 为1
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean outputWgData1On() {
        return getIUrt4Gpio().outputWgData1On();
    }

    /**
     * 设置wireData_1 为0
     *
     * @return 返回true， 操作成功；返回false，操作失败
     */
    @Override
    public boolean outputWgData1Off() {
        return getIUrt4Gpio().outputWgData1Off();
    }

    /**
     * 通知成功，触发读卡成功的反馈事件
     */
    @Override
    public void successNotify() {
        // Success feedback runs the LED blink first, then the buzzer.
        led();
        buzzer();
    }

    /**
     * 灯反馈,灯闪烁
     */
    @Override
    public void led() {
        ledBlink(100, 20);
    }

    /**
     * 蜂鸣器反馈,蜂鸣器鸣叫
     */
    @Override
    public void buzzer() {
        super.buzzer();
    }


}
