/*
 * Switches the LED behind the blue sysfs brightness file on or off, exposed as one shared instance
 * from getInstance(). on() and off() log the call under TAG and pass to writeBrightness, which
 * writes the level to the file.
 */
package com.rscja.team.qcom.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class BlueLed extends ScanLed {
    public static BlueLed instance;
    public final String path = "/sys/class/leds/blue/brightness";
    public final File file;

    //构造方法
    public BlueLed() {
        file = new File(path);
    }

    //双重检查锁单例
    public static BlueLed getInstance() {
        if (instance == null) {
            synchronized (BlueLed.class){
                if (instance==null){
                    instance= new BlueLed();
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

        // True maps to "255" and false to "0"; the object keeps no on/off flag, so the file alone
        // records the level.
        FileUtility.WriteFile(file,on?"255":"0",false);
    }
}
