/*
 * Controls the LED at the gpio86-led sysfs brightness file, obtained through getInstance(). on()
 * and off() log the call and hand off to writeBrightness; the instance keeps no flag, so the file
 * holds the only state.
 */
package com.rscja.team.qcom.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Gpio86Led extends ScanLed {

    public static volatile Gpio86Led instance;
    public final String path = "/sys/class/leds/gpio86-led/brightness";
    public File file;

    //构造方法
    public Gpio86Led(){
        file = new File(path);
    }

    //双重检查锁单例
    public static Gpio86Led getInstance() {
        if (instance == null) {
            synchronized (Gpio86Led.class){
                if (instance==null){
                    instance= new Gpio86Led();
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

        // Writes "1" for on and "0" for off, the same two levels as Gpio44Led and
        // ScanBrightnessLed.
        FileUtility.WriteFile(file,on?"1":"0",false);
    }
}
