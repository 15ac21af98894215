/*
 * Drives the LED at the scan sysfs brightness file, the same file ScanBrightnessLed uses, but
 * writes "255" for on instead of "1". It is a lazily built singleton whose on() and off() log the
 * call and then call writeBrightness.
 */
package com.rscja.team.qcom.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class ScanMaxLed extends ScanLed {
    public static volatile ScanMaxLed instance;
    public final String path = "/sys/class/leds/scan/brightness";
    public File file;

    //构造方法
    public ScanMaxLed(){
        file = new File(path);
    }

    //双重检查锁单例
    public static ScanMaxLed getInstance() {
        if (instance == null) {
            synchronized (ScanMaxLed.class){
                if (instance==null){
                    instance= new ScanMaxLed();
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

        // Two models in ScanLedSelector map to this class, so both share this one instance and
        // file.
        FileUtility.WriteFile(file,on?"255":"0",false);
    }
}
