/*
 * Blinks a scan LED with a rate limit. Subclasses supply turnOn and turnOff. blink2 switches the
 * light on, then schedules a one-shot TimerTask that switches it off after lightTime ms. Call init
 * first so that a Timer exists: without one, blink2 still turns the LED on but schedules no off
 * task. release switches the light off and drops the timer.
 */
package com.rscja.team.mtk.led;

import android.content.Context;
import android.os.SystemClock;

import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BlinkScanLed {

    protected static String TAG = "ScanLed";
    private Timer timer = null;
    /**
     * This starts at construction time, so a blink that comes less than interval+lightTime after
     * construction is skipped.
     */
    private long lastBlinkTime = SystemClock.uptimeMillis();
    protected Context context = null;

    public void init(Context context) {
        // On re-init, the light is switched off before the old timer is cancelled, because
        // cancelling discards any pending off task and would leave the LED lit.
        if (timer != null) {
            turnOff();
            timer.cancel();
        }
        timer = new Timer();
        this.context = context;
    }

    public void release() {
        turnOff();
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    abstract public void turnOn();

    abstract public void turnOff();


    public void blinkDefault() {
        blink2(30, 20);
    }

    public void blink2(int lightTime, int interval) {
        LogUtility_mtk.myLogInfo(TAG, String.format("blink(int lightTime=%d, int interval=%d)", lightTime, interval));
        // Both durations are raised to at least 20 ms. For example, blink2(5, 0) behaves as
        // blink2(20, 20).
        if (interval < 20) {
            interval = 20;
        }
        if (lightTime < 20) {
            lightTime = 20;
        }
        // The gap is measured from the last blink that was accepted. With the defaults 30 and 20,
        // a call less than 50 ms later returns without lighting, so a still-running off task
        // cannot switch off a newer blink early.
        if (SystemClock.uptimeMillis() - lastBlinkTime < interval + lightTime) {
            LogUtility_mtk.myLogInfo(TAG, "blink==>还么有达到间隔时间直接返回");
            return;
        }
        turnOn();
        lastBlinkTime = SystemClock.uptimeMillis();
        if (timer != null)
            timer.schedule(new BlinkOffTask(), lightTime);

    }

    private class BlinkOffTask extends TimerTask {

        @Override
        public void run() {
            LogUtility_mtk.myLogInfo(TAG, "OffTask==>off");
            turnOff();
            this.cancel();
        }
    }
}
