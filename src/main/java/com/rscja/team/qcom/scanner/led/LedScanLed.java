/*
 * Switches the LED behind the led_scan sysfs brightness file through one shared instance. on() and
 * off() log the call and then write "255" or "0" through writeBrightness.
 */
package com.rscja.team.qcom.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class LedScanLed extends ScanLed {

    public static volatile LedScanLed instance;
    /**
     * on() and off() in this class log under this label rather than the TAG the other LED classes
     * use, so its log lines carry this string.
     */
    public String tag = "MC50_4350_12_ScanLed_qcom";
    public final String path = "/sys/class/leds/led_scan/brightness";
    public File file;

    //构造方法
    public LedScanLed(){
        file = new File(path);
    }

    //双重检查锁单例
    public static LedScanLed getInstance() {
        if (instance == null) {
            synchronized (LedScanLed.class){
                if (instance==null){
                    instance= new LedScanLed();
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
        LogUtility_qcom.myLogInfo(tag, "on()");
        writeBrightness(true);
    }

    /**
     * 关闭扫描灯
     */
    @Override
    public void off() {
        LogUtility_qcom.myLogInfo(tag, "off()");
        writeBrightness(false);
    }

    private void writeBrightness(boolean on){

        // A boolean maps to only these two strings, so no brightness between "0" and "255" is ever
        // written.
        FileUtility.WriteFile(file,on?"255":"0",false);
    }
}
