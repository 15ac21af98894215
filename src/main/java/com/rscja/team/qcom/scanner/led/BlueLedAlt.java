/*
 * Uses the same blue sysfs path and levels as BlueLed, but it is a separate singleton with its own
 * instance and File. on() and off() log the call and then write "255" or "0" through
 * writeBrightness.
 */
package com.rscja.team.qcom.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class BlueLedAlt extends ScanLed {
    public static volatile BlueLedAlt instance;
    public final String path = "/sys/class/leds/blue/brightness";
    public File file;

    //构造方法
    public BlueLedAlt() {
        file = new File(path);
    }

    //双重检查锁单例
    public static BlueLedAlt getInstance() {
        // The first check skips the lock once the object exists. The second check stops two
        // threads that both saw null from each creating one. Because the field is volatile, other
        // threads see the finished object.
        if (instance == null) {
            synchronized (BlueLedAlt.class){
                if (instance==null){
                    instance= new BlueLedAlt();
                }
            }
        }
        return instance;
    }

    @Override
    public void on() {
        LogUtility_qcom.myLogInfo(TAG, "on()");
        writeBrightness(true);
    }

    @Override
    public void off() {
        LogUtility_qcom.myLogInfo(TAG, "off()");
        writeBrightness(false);
    }

    private void writeBrightness(boolean on){

        FileUtility.WriteFile(file,on?"255":"0",false);
    }
}
