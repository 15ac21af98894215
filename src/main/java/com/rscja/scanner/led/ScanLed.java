/*
 * Base class for a light driven through the abstract on and off, adding timed blinks: blink turns
 * the light on and schedules an OffTask on a Timer to turn it off again after lightTime
 * milliseconds. init must run before blink can schedule that off, and free turns the light off and
 * drops the timer.
 */
package com.rscja.scanner.led;

import android.content.Context;
import android.os.SystemClock;

import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ScanLed {

    /**
     * Re-initialising first turns the light off and cancels the old timer, which also drops any
     * OffTask still pending on it.
     */
    public void init(Context context) {
        if (mTimer != null) {
            off();
            mTimer.cancel();
        }
        mTimer = new Timer();
        this.context = context;
    }

    public void free() {
        off();
        if (mTimer != null)
            mTimer.cancel();
        mTimer = null;
    }


    public abstract void on();

    public abstract void off();

    /**
     * One-shot task run on the Timer thread, not the caller's thread, so off must tolerate being
     * called from there.
     */
    public class OffTask extends TimerTask {
        @Override
        public void run() {
            LogUtility_qcom.myLogInfo(TAG, "OffTask==>off");
            ScanLed.this.off();
            this.cancel();
        }
    }


    /**
     * 打开补光灯以后会在100毫秒（C60_6765_110为200毫秒）后关闭补光灯
     */
    public void blink() {
        if (DeviceConfiguration_qcom.getModel().equals("C60_6765_110"))
            blink(200, 50);
        else
            blink(100, 50);
    }

    /**
     * 打开补光灯以后会在lightTime毫秒后关闭补光灯
     *
     * @param lightTime 补光灯点亮时间
     * @param interval  间隔时间
     */
    public void blink(int lightTime, int interval) {

        LogUtility_qcom.myLogInfo(TAG, String.format("blink(int lightTime=%d, int interval=%d)", lightTime, interval));
        //防止设置时间不合理
        if (interval < 50) {
            interval = 50;
        }
        if (lightTime < 50) {
            lightTime = 50;
        }

        //间隔太短忽略
        long time = SystemClock.uptimeMillis() - lastTime;
        // Calls closer together than interval plus lightTime are dropped; with the defaults 100
        // and 50, a blink 120 ms after the last one returns at once. lastTime starts at
        // construction, so the same window applies to the very first blink.
        if (time < (interval + lightTime)) {
            LogUtility_qcom.myLogInfo(TAG, "blink==>还么有达到间隔时间直接返回");
            return;
        }
        on();
        lastTime = SystemClock.uptimeMillis();
        if (mTimer != null) {
            mTimer.schedule(new OffTask(), lightTime);
        }
    }

    private Timer mTimer = null;
    private long lastTime = SystemClock.uptimeMillis();
    private Context context = null;
    protected String TAG = "ScanLed";
}
