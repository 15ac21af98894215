/*
 * Drives the scanner LED and the auxiliary light for a fixed list of models. The main LED is
 * switched on or off by broadcasting an Intent whose value extra is 255 or 0. The auxiliary light
 * uses a similar broadcast on most models and a GPIO ioctl through Module on the rest. flash and
 * blink turn the LED on and schedule an OffTask on the shared Timer to switch it off later, so
 * init2 must run first to create the timer. release cancels the timer along with any pending off
 * tasks. The on/off and auxiliary calls return early for models outside the supported list.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IScanerLedLight;
import com.rscja.team.mtk.DeviceConfiguration_mtk;

import java.util.Timer;
import java.util.TimerTask;

public class LedLightController extends PoweredDevice implements IScanerLedLight {
    public static final String TAG = "ScanerLedLight";
    public static LedLightController instance;;
    /**
     * Read once at class load and reused by every support check.
     */
    public static String model = DeviceConfiguration_mtk.getModel();
    public static boolean debug = false;

    /**
     * Created by init2 and cleared by release. While it is null, flash and blink still turn the
     * LED on but schedule no off task.
     */
    public Timer timer = null;

    /**
     * Static, so one window is shared by all callers. It starts at class load, so a blink within
     * onTime+offTime of loading is ignored.
     */
    public static long lastFlashTime = System.currentTimeMillis();

    public static synchronized LedLightController getInstance() {
        if (instance == null) {
            synchronized (LedLightController.class) {
                if (instance == null) {
                    instance = new LedLightController();
                }
            }
        }
        return instance;
    }

    private void sendLightState(boolean isOn, Context mContext) {
        // Without a context nothing can be broadcast, so the call returns quietly.
        if (!isModelSupported() || mContext == null) return;

        Intent intent = new Intent("com.chengwei.scanled.statuschanged");
        if (isOn) {
            intent.putExtra("value", 255);
        } else {
            intent.putExtra("value", 0);
        }

        mContext.sendBroadcast(intent);
    }

    private boolean isModelSupported() {
        return DeviceConfiguration_mtk.C6000_6735.equals(model) ||
                DeviceConfiguration_mtk.H100_6735.equals(model) ||
                DeviceConfiguration_mtk.C70_6735.equals(model) ||
                DeviceConfiguration_mtk.C72_6735.equals(model) ||
                DeviceConfiguration_mtk.C70_6763.equals(model) ||
                DeviceConfiguration_mtk.C71_6763.equals(model) ||
                DeviceConfiguration_mtk.C72_6763.equals(model) ||
                DeviceConfiguration_mtk.C70_6765.equals(model) ||
                DeviceConfiguration_mtk.C71_6765.equals(model) ||
                DeviceConfiguration_mtk.C72_6765.equals(model);
    }

    /**
     * 初始化设备
     */
    public synchronized void init2() {
        Log.d(TAG, "init()  Model=" + model);

        if (!isModelSupported()) return;

        // Cancelling the previous timer first keeps repeated init2 calls from leaving an older
        // timer thread running.
        if (timer != null) timer.cancel();
        timer = new Timer();
    }

    /**
     * 释放
     */
    public synchronized void release() {
        if (!isModelSupported()) return;

        // The timer is cancelled; OffTasks still scheduled on it are discarded.
        if (timer != null) timer.cancel();
        // Nulling the field makes later flash and blink calls skip scheduling, instead of
        // scheduling on a cancelled Timer, which throws IllegalStateException.
        timer = null;
    }

    /**
     * 打开
     */
    public synchronized void turnOn(Context mContext) {
        if (debug) {
            Log.d(TAG, "On()");
        }

        if (!isModelSupported()) return;

        sendLightState(true, mContext);
    }

    /**
     * 关闭
     */
    public synchronized void turnOff(Context mContext) {
        if (!isModelSupported()) return;

        sendLightState(false, mContext);
    }

    /**
     * 闪亮
     */
    public synchronized void flash(Context mContext) {
        turnOn(mContext);
        // The off step always follows 500 ms after the on step.
        if (timer != null)
            timer.schedule(new OffTask(mContext), 500);
    }

    public synchronized void blink(Context mContext, int onTime, int offTime) {
        // Both durations are raised to at least 50 ms. A call arriving sooner than onTime+offTime
        // after the last accepted blink is dropped; for example, onTime 100 and offTime 200 ignore
        // calls within 300 ms.
        if (offTime < 50) offTime = 50;
        if (onTime < 50) onTime = 50;
        if (System.currentTimeMillis() - lastFlashTime < onTime + offTime) return;

        LedLightController.getInstance().turnOn(mContext);
        lastFlashTime = System.currentTimeMillis();
        if (timer != null)
            timer.schedule(new OffTask(mContext), onTime);
    }

    @Override
    public void openAuxiliaryLight(Context mContext) {
        if (!isModelSupported()) return;

        // These seven models switch the auxiliary light by broadcast. The other supported models,
        // the three 6765 ones, set GPIO 21 through Module instead.
        if (DeviceConfiguration_mtk.C6000_6735.equals(model) ||
                DeviceConfiguration_mtk.H100_6735.equals(model) ||
                DeviceConfiguration_mtk.C70_6735.equals(model) ||
                DeviceConfiguration_mtk.C72_6735.equals(model) ||
                DeviceConfiguration_mtk.C70_6763.equals(model) ||
                DeviceConfiguration_mtk.C71_6763.equals(model) ||
                DeviceConfiguration_mtk.C72_6763.equals(model)) {
            // Without a context these models send nothing and do not fall back to the GPIO path.
            if (mContext != null) {
                BroadcastSender.sendIntentExtra("com.chengwei.pupilled.statuschanged", "value", 255, mContext);
                return;
            }
            return;
        }

        try {
            // A ConfigurationException is only printed, so the caller gets no sign of failure.
            Module.getInstance().ioctl_gpio(21, true);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeAuxiliaryLight(Context mContext) {
        if (!isModelSupported()) return;

        // Same model split as openAuxiliaryLight, here sending 0 or clearing the GPIO line.
        if (DeviceConfiguration_mtk.C6000_6735.equals(model) ||
                DeviceConfiguration_mtk.H100_6735.equals(model) ||
                DeviceConfiguration_mtk.C70_6735.equals(model) ||
                DeviceConfiguration_mtk.C72_6735.equals(model) ||
                DeviceConfiguration_mtk.C70_6763.equals(model) ||
                DeviceConfiguration_mtk.C71_6763.equals(model) ||
                DeviceConfiguration_mtk.C72_6763.equals(model)) {
            if (mContext != null) {
                BroadcastSender.sendIntentExtra("com.chengwei.pupilled.statuschanged", "value", 0, mContext);
                return;
            }
            return;
        }

        try {
            Module.getInstance().ioctl_gpio(21, false);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPowerOn() {
        // Returns the powerOn flag inherited from PoweredDevice, with no model check.
        return powerOn;
    }

    /**
     * Inner class so that run can call the enclosing controller's synchronized turnOff. Calling
     * cancel afterwards marks this one-shot task as finished.
     */
    public class OffTask extends TimerTask {
        public Context mContext;

        public OffTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void run() {
            if (debug) Log.d(TAG, "OffTask off");
            turnOff(mContext);
            cancel();
        }
    }
}
