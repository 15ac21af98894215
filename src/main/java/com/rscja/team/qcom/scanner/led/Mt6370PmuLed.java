/*
 * Drives the LED at the mt6370_pmu_led1 sysfs brightness file as a double-checked singleton. on()
 * and off() log under TAG and then write "255" or "0".
 */
package com.rscja.team.qcom.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Mt6370PmuLed extends ScanLed {

    public static volatile Mt6370PmuLed instance;
    public final String path = "/sys/class/leds/mt6370_pmu_led1/brightness";
    public File file;

    //构造方法
    public Mt6370PmuLed(){
        file = new File(path);
    }

    //双重检查锁单例
    public static Mt6370PmuLed getInstance() {
        if (instance == null) {
            synchronized (Mt6370PmuLed.class){
                if (instance==null){
                    instance= new Mt6370PmuLed();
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

    /**
     * Unlike the other LED classes, this writer is public, so callers can set the level without
     * the log line that on() and off() add. Being final, subclasses cannot replace it.
     */
    public final void writeBrightness(boolean on){

        FileUtility.WriteFile(file,on?"255":"0",false);
    }
}
