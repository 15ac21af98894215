package com.rscja.team.mtk.scanner.led;

import android.content.Context;
import android.os.SystemClock;

import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.util.Timer;
import java.util.TimerTask;

/**
 * blink needs init first. Without a timer it turns the LED on and schedules no off.
 */
public abstract class ScanLed_mtk {
    protected static String TAG = "ScanLed";

    private Timer mTimer = null;
    /**
     * lastTime starts at construction, so a default blink within 50 ms of creation is dropped.
     */
    private long lastTime = SystemClock.uptimeMillis();
    protected Context context = null;

    /**
     * call this function when use to scan led
     *
     */
    public void init(Context context) {
        if (mTimer != null) {
            off();
            mTimer.cancel();
        }
        mTimer = new Timer();
        this.context = context;
    }

    /**
     * call this function when not use scan led
     *
     */
    public void free() {
        off();

        if (mTimer != null) {
            mTimer.cancel();
        }
        // After free, blink still turns the LED on but never off until init is called again.
        mTimer = null;
    }


    /**
     *  turn on led
     *
     */
    public abstract void on() ;

    /**
     *  turn off led
     *
     */
    public abstract void off() ;

    /**
     *  turn on scan led one time and then turn off it
     *
     */
    public void blink() {
        blink(30, 20);
    }

    /**
     *  turn on scan led with specified light time, and then turn off it
     *
     */
    public void blink(int lightTime, int interval) {
        LogUtility_mtk.myLogInfo(TAG, String.format("blink(int lightTime=%d, int interval=%d)", lightTime, interval));

        // 最小必须在20ms
        if (interval < 20) {
            interval = 20;
        }

        // 确保亮灯时间不小于20ms
        if (lightTime < 20) {
            lightTime = 20;
        }

        // 距上次点亮不足间隔+亮灯时间，则不触发
        if (SystemClock.uptimeMillis() - lastTime < (interval + lightTime)) {
            LogUtility_mtk.myLogInfo(TAG, "blink==>还么有达到间隔时间直接返回");
            return;
        }

        on();
        lastTime = SystemClock.uptimeMillis();
        if (mTimer != null) {
            mTimer.schedule(new OffTask(), lightTime);
        }
    }

    public class OffTask extends TimerTask {
        private OffTask() {}

        @Override
        public void run() {
            LogUtility_mtk.myLogInfo(TAG, "OffTask==>off");
            off();
            // Cancelling this finished task only marks it, and the shared timer keeps serving
            // later blinks.
            this.cancel();
        }
    }
}
