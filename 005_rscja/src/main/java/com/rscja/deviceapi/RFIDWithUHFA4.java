/*
 * Provides one shared UHF reader object that combines the four-antenna reader API with GPIO inputs
 * and outputs. Reader operations (init, free, inventory, antennas, notify, LED, buzzer) go
 * straight to RFIDWithUHFAxBase, and some of them are synchronized on this instance. GPIO calls go
 * to a platform-specific IURA4Gpio that is created on first use and then reused. Obtain the object
 * through getInstance, because the constructor is private.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFAxBase;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFA4Qcom;
import com.rscja.team.qcom.urax.IURA4Gpio;
import com.rscja.team.qcom.urax.QcomUra4Gpio;
import com.rscja.team.qcom.urax.RockchipUra4Gpio;

import java.util.List;

public class RFIDWithUHFA4 extends RFIDWithUHFAxBase implements IRFIDWithUHFA4, IUHFOfAndroidUart {
    private static RFIDWithUHFA4 single = null;
    private static String TAG = "DeviceAPI_RFIDWithUHFA8";

    /**
     * Stays null until the first GPIO call, then holds the backend that every later GPIO call
     * shares.
     */
    private IURA4Gpio iura4Gpio = null;

    /**
     * Chooses the backend once from the platform string: "rockchip" gives RockchipUra4Gpio, and
     * any other value gives QcomUra4Gpio. The result is cached, so the platform is not checked
     * again for this instance.
     */
    protected IURA4Gpio getIUrt4Gpio() {

        if (iura4Gpio == null) {
            if (DeviceConfiguration_qcom.getPlatform().equals("rockchip")) {
                iura4Gpio = new RockchipUra4Gpio();
            } else {
                iura4Gpio = new QcomUra4Gpio();
            }
        }

        return iura4Gpio;
    }

    /**
     * 获取实例
     *
     * @return
     */
    public synchronized static RFIDWithUHFA4 getInstance()
            throws ConfigurationException {
        // Creates the reader on the first call and returns that same object on every later call.
        if (single == null) {
            synchronized (RFIDWithUHFA4Qcom.class) {
                if (single == null) {
                    single = new RFIDWithUHFA4();
                }
            }
        }

        return single;
    }

    /**
     * Private, so getInstance is the only way to get a reader. The shown body only writes a log
     * line.
     */
    private RFIDWithUHFA4() throws ConfigurationException {
        Log.d(TAG, "RFIDWithUHF4_qcom()");
    }

    /**
     * 上电，初始化
     *
     * @return 初始化成功/失败
     */
    @Override
    public synchronized boolean init(Context context) {
        return super.init(context);
    }

    /**
     * 下电，释放资源
     *
     * @return
     */
    @Override
    public synchronized boolean free() {
        return super.free();
    }

    /**
     * 启动盘点标签
     *
     * @return 启动盘点成功/失败
     */
    @Override
    public synchronized boolean startInventoryTag() {
        return super.startInventoryTag();
    }

    /**
     * 停止盘点标签
     *
     * @return 停止盘点成功/失败
     */
    @Override
    public synchronized boolean stopInventory() {
        return super.stopInventory();
    }

    /**
     * 设置盘存回调
     *
     * @param callback 回调实例
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        super.setInventoryCallback(callback);
    }

    /**
     * 获取经过排序的4个天线的状态
     *
     * @return 排序后的天线状态
     */
    @Override
    public synchronized List<AntennaState> getANT() {
        return super.getANT();
    }

    /**
     * 设置4个天线的状态
     *
     * @param antList 待设置的经过排序的天线状态
     * @return 是否设置成功
     */
    @Override
    public synchronized boolean setANT(List<AntennaState> antList) {
        return super.setANT(antList);
    }

    /**
     * Each GPIO method resolves the backend through getIUrt4Gpio, so whichever GPIO method runs
     * first triggers the platform choice. The boolean result is whatever the backend returns.
     */
    @Override
    public boolean output2Off() {
        return getIUrt4Gpio().output2Off();
    }

    @Override
    public boolean output2On() {
        return getIUrt4Gpio().output2On();
    }

    @Override
    public boolean output1Off() {
        return getIUrt4Gpio().output1Off();
    }

    @Override
    public boolean output1On() {
        return getIUrt4Gpio().output1On();
    }

    /**
     * Returns the backend's list of input states unchanged.
     */
    @Override
    public List<GPIStateEntity> inputStatus() {
        return getIUrt4Gpio().inputStatus();
    }

    @Override
    public boolean output3On() {
        return getIUrt4Gpio().output3On();
    }

    @Override
    public boolean output3Off() {
        return getIUrt4Gpio().output3Off();
    }

    @Override
    public boolean output4On() {
        return getIUrt4Gpio().output4On();
    }

    @Override
    public boolean output4Off() {
        return getIUrt4Gpio().output4Off();
    }

    @Override
    public boolean outputWgData0On() {
        return getIUrt4Gpio().outputWgData0On();
    }

    @Override
    public boolean outputWgData0Off() {
        return getIUrt4Gpio().outputWgData0Off();
    }

    @Override
    public boolean outputWgData1On() {
        return getIUrt4Gpio().outputWgData1On();
    }

    @Override
    public boolean outputWgData1Off() {
        return getIUrt4Gpio().outputWgData1Off();
    }

    /**
     * Notification, LED and buzzer calls are forwarded to the superclass without taking the
     * instance lock.
     */
    @Override
    public void successNotify() {
        super.successNotify();
    }

    @Override
    public void led() {
        super.led();;
    }

    @Override
    public void buzzer() {
        super.buzzer();;
    }
}
