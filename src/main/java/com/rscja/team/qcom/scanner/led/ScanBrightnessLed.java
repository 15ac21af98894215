/*
 * Switches the LED at the scan sysfs brightness file on or off; the object is built lazily and
 * shared through getInstance(). on() and off() log the call and then write "1" or "0".
 */
package com.rscja.team.qcom.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class ScanBrightnessLed extends ScanLed {
    public static volatile ScanBrightnessLed instance;
    /**
     * ScanMaxLed points at this same file but writes "255" for on, so the level written depends on
     * which class ScanLedSelector picks for the model.
     */
    public final String path = "/sys/class/leds/scan/brightness";
    public File file;

    //构造方法
    public ScanBrightnessLed(){
        file = new File(path);
    }

    //双重检查锁单例
    public static ScanBrightnessLed getInstance() {
        if (instance == null) {
            synchronized (ScanBrightnessLed.class){
                if (instance==null){
                    instance= new ScanBrightnessLed();
                }
            }
        }
        return instance;
    }

    /**
     * 打开扫描灯
     */
    @Override
    public void on() {
        LogUtility_qcom.myLogInfo(TAG, "on()");
        writeBrightness(true);
    }

    /**
     * 关闭扫描灯
     */
    @Override
    public void off() {
        LogUtility_qcom.myLogInfo(TAG, "off()");
        writeBrightness(false);
    }

    private void writeBrightness(boolean on){

        FileUtility.WriteFile(file,on?"1":"0",false);
    }
}
