/*
 * Turns the LED behind the gpio44-led sysfs brightness file on or off, as a lazily built
 * singleton. on() and off() each log under TAG and then call writeBrightness, so every switch is a
 * single file write.
 */
package com.rscja.team.qcom.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Gpio44Led extends ScanLed {

    public static volatile Gpio44Led instance;
    public final String path = "/sys/class/leds/gpio44-led/brightness";
    public File file;

    //构造方法
    public Gpio44Led(){
        file = new File(path);
    }

    //双重检查锁单例
    public static Gpio44Led getInstance() {
        if (instance == null) {
            synchronized (Gpio44Led.class){
                if (instance==null){
                    instance= new Gpio44Led();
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

        // This LED uses "1" for on rather than "255"; off is "0", as for the other LEDs.
        FileUtility.WriteFile(file,on?"1":"0",false);
    }
}
