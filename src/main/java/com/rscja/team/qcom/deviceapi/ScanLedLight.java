/*
 * Switches a scanner LED on and off, choosing the mechanism from the device model read once at
 * class load: native DeviceAPI calls using the power flag inherited from PowerSwitchable,
 * broadcast intents for a second model group, or writes to sysfs LED brightness files for three
 * literal model strings. getInstance hands out one shared instance. init creates a Timer, and
 * pulseOn and flash use it to schedule an OffTask that calls turnOff after a delay. release
 * cancels that timer and frees the native LED or writes off to the sysfs file. For models matching
 * no branch, no LED call or write is made.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ScanLedLight extends PowerSwitchable {
    /**
     * Created by init and used by pulseOn and flash to schedule the delayed switch-off. It stays
     * null until init runs for a supported model, and release sets it back to null for those
     * models.
     */
    private Timer timer = null;
    private static ScanLedLight instance;
    private static final String logTag = "ScanerLedLight";
    /**
     * Static and never set in this class, so the verbose Log.d calls it guards stay off.
     */
    private static boolean debug = false;
    /**
     * Read once at class load; every model check in this class compares against this cached value.
     */
    private static String model = DeviceConfiguration_qcom.getModel();
    /**
     * Shared by all calls and set at class load, so a flash within on+off milliseconds of loading
     * the class is skipped.
     */
    private static long lastFlashTime = System.currentTimeMillis();

    final String gpio44Path = "/sys/class/leds/gpio44-led/brightness";
    final String gpio86Path = "/sys/class/leds/gpio86-led/brightness";
    final String bluePath = "/sys/class/leds/blue/brightness";

    /**
     * Lazily creates the single instance. The method itself is synchronized on the class, so the
     * inner check under the same lock only repeats that guard.
     */
    public static synchronized ScanLedLight getInstance() {
        if (instance == null) {
            synchronized (ScanLedLight.class) {
                if (instance == null) {
                    instance = new ScanLedLight();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only for the 6735 group and a non-null context, broadcasting the LED action with value
     * 255 for on and 0 for off.
     */
    private void sendLedBroadcast(boolean openLed, Context context) {
        if (isModel6735() && context != null) {
            Intent intent = new Intent("com.chengwei.scanled.statuschanged");
            if (openLed) {
                intent.putExtra("value", 255);
            } else {
                intent.putExtra("value", 0);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * True when the cached model equals the C6000_8909 constant or one of three literal model
     * strings. These models drive the LED through native ScanerLed calls and track the power flag.
     */
    private boolean isModel8953() {
        if (!DeviceConfiguration_qcom.C6000_8909.equals(model) &&
                !"H100_8953".equals(model) &&
                !"P80_8953".equals(model) &&
                !"C66_8953".equals(model)) {
            return false;
        }
        return true;
    }

    private boolean isModel6735() {
        if (!DeviceConfiguration_qcom.C6000_6735.equals(model) &&
                !DeviceConfiguration_qcom.H100_6735.equals(model) &&
                !DeviceConfiguration_qcom.C70_6735.equals(model) &&
                !DeviceConfiguration_qcom.C72_6735.equals(model) &&
                !DeviceConfiguration_qcom.C70_6763.equals(model) &&
                !DeviceConfiguration_qcom.C71_6763.equals(model) &&
                !DeviceConfiguration_qcom.C72_6763.equals(model)) {
            return false;
        }
        return true;
    }

    /**
     * Writes ASCII "1" or "0" to the gpio44 brightness file. It returns false if the file is
     * absent or the write fails, and once the stream is opened it is closed in every case.
     * writeC61Led does the same on the gpio86 file.
     */
    private boolean writeC66Led(boolean isOpen) {
        if (debug) {
            Log.d(logTag, "C66_SMD450_90_LEDSwitch begin  isOpen=" + isOpen);
        }
        File ledFile = new File(gpio44Path);
        if (!ledFile.exists()) {
            Log.e(logTag, "路径不存在：" + gpio44Path);
            return false;
        }
        FileOutputStream out = null;
        String isOpenStr = isOpen ? "1" : "0";
        try {
            out = new FileOutputStream(ledFile);
            out.write(isOpenStr.getBytes());
            out.flush();
            if (debug) {
                Log.d(logTag, "C66_SMD450_90_LEDSwitch ok");
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.e(logTag, "FileNotFoundException e =" + e.toString());
            return false;
        } catch (IOException e) {
            Log.e(logTag, "IOException e =" + e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean writeC61Led(boolean isOpen) {
        if (debug) {
            Log.d(logTag, "C61_SMD450_90_LEDSwitch begin  isOpen=" + isOpen);
        }
        File ledFile = new File(gpio86Path);
        if (!ledFile.exists()) {
            Log.e(logTag, "路径不存在：" + gpio86Path);
            return false;
        }
        FileOutputStream out = null;
        String isOpenStr = isOpen ? "1" : "0";
        try {
            out = new FileOutputStream(ledFile);
            out.write(isOpenStr.getBytes());
            out.flush();
            if (debug) {
                Log.d(logTag, "C61_SMD450_90_LEDSwitch ok");
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.e(logTag, "FileNotFoundException e =" + e.toString());
            return false;
        } catch (IOException e) {
            Log.e(logTag, "IOException e =" + e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the gpio writers, the blue LED file takes a brightness value, so on writes the three
     * ASCII bytes of 255 and off writes a single 0.
     */
    private boolean writeP80Led(boolean isOpen) {
        if (debug) {
            Log.d(logTag, "P80_90_LEDSwitch begin  isOpen=" + isOpen);
        }
        File ledFile = new File(bluePath);
        if (!ledFile.exists()) {
            Log.e(logTag, "路径不存在：" + bluePath);
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(ledFile);
            if (isOpen) {
                out.write(new byte[]{'2', '5', '5'});
            } else {
                out.write(new byte[]{'0'});
            }
            out.flush();
            if (debug) {
                Log.d(logTag, "P80_90_LEDSwitch ok");
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.e(logTag, "FileNotFoundException e =" + e.toString());
            return false;
        } catch (IOException e) {
            Log.e(logTag, "IOException e =" + e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run before pulseOn or flash, which schedule nothing while timer is null. Any earlier
     * timer is cancelled first, so calling init again drops pending OffTasks. For the 8953 group
     * the native LED layer is also initialized here.
     */
    public synchronized void init() {
        if (timer != null) {
            timer.cancel();
        }
        if (isModel8953()) {
            DeviceAPI.getInstance().ScanerLed_Init(model);
            timer = new Timer();
        }
        if (isModel6735()) {
            timer = new Timer();
        }
        if ("C66_SMD450_90".equals(model)) {
            timer = new Timer();
        }
        if ("P80_8953_90".equals(model)) {
            timer = new Timer();
        }
        if ("C61_SMD450_90".equals(model)) {
            timer = new Timer();
        }
    }

    /**
     * Cancels any pending switch-off, then, per model, frees the native LED and clears the power
     * flag or writes off to the sysfs file. Afterwards pulseOn and flash schedule nothing until
     * init is called again.
     */
    public synchronized void release() {
        if (timer != null) {
            timer.cancel();
        }
        if (isModel8953()) {
            DeviceAPI.getInstance().ScanerLed_Free(model);
            setPowerOn(false);
            timer = null;
        }
        if (isModel6735()) {
            timer = null;
        }
        if ("C66_SMD450_90".equals(model)) {
            timer = null;
            writeC66Led(false);
        }
        if ("P80_8953_90".equals(model)) {
            timer = null;
            writeP80Led(false);
        }
        if ("C61_SMD450_90".equals(model)) {
            timer = null;
            writeC61Led(false);
        }
    }

    public synchronized void turnOn(Context context) {
        if (debug) {
            Log.d(logTag, "On()");
        }
        // For the 8953 group the power flag prevents repeated native on calls. The sysfs checks
        // below form a separate chain, so a model matching none of the groups does nothing.
        if (isModel8953()) {
            if (!isPowerOn()) {
                if (debug) {
                    Log.d(logTag, "--------On()------------");
                }
                DeviceAPI.getInstance().ScanerLed_On(model);
                setPowerOn(true);
            }
        } else if (isModel6735()) {
            sendLedBroadcast(true, context);
        }
        if (debug) {
            Log.d(logTag, "curModel =" + model);
        }
        if ("C66_SMD450_90".equals(model)) {
            if (debug) {
                Log.d(logTag, "c66 android 90扫描灯");
            }
            writeC66Led(true);
        } else if ("C61_SMD450_90".equals(model)) {
            if (debug) {
                Log.d(logTag, "c61 android 90扫描灯");
            }
            writeC61Led(true);

        } else if ("P80_8953_90".equals(model)) {
            if (debug) {
                Log.d(logTag, "p80 android 90扫描灯");
            }
            writeP80Led(true);
        } else {
            if (debug) {
                Log.d(logTag, "未知");
            }
        }
    }

    public synchronized void turnOff(Context context) {
        if (isModel8953()) {
            if (isPowerOn()) {
                if (debug) {
                    Log.d(logTag, "--------off()------------");
                }
                DeviceAPI.getInstance().ScanerLed_Off(model);
                setPowerOn(false);
            }
        } else if (isModel6735()) {
            sendLedBroadcast(false, context);
        }
        if ("C66_SMD450_90".equals(model)) {
            writeC66Led(false);
        } else if ("C61_SMD450_90".equals(model)) {
            writeC61Led(false);
        } else if ("P80_8953_90".equals(model)) {
            writeP80Led(false);
        }
    }

    /**
     * One-shot task that switches the light off from the timer thread. turnOff is synchronized on
     * the outer instance, so it waits for any on call already in progress.
     */
    private class OffTask extends TimerTask {
        Context context;

        public OffTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            if (debug) {
                Log.d(logTag, "OffTask off");
            }
            ScanLedLight.this.turnOff(context);
            cancel();
        }
    }

    /**
     * Lights for a fixed 500 ms. If an 8953 model is already on, it returns early without turning
     * on or scheduling a new off.
     */
    public synchronized void pulseOn(Context context) {
        if (isModel8953()) {
            if (isPowerOn()) {
                return;
            }
        }
        turnOn(context);
        if (timer != null)
            timer.schedule(new OffTask(context), 500);
    }


    public synchronized void flash(Context context, int on, int off) {
        if (isModel8953()) {
            if (isPowerOn()) {
                return;
            }
        }
        // Both durations are raised to at least 50 ms, and the call is then dropped unless on+off
        // ms have passed since the last accepted flash. Example: flash(ctx, 30, 100) gives on = 50
        // and off = 100, so a call 120 ms after the previous one is ignored because 120 < 150.
        if (off < 50) {
            off = 50;
        }
        if (on < 50) {
            on = 50;
        }
        if (System.currentTimeMillis() - lastFlashTime < on + off) {
            return;
        }

        getInstance().turnOn(context);
        // The timestamp is updated only for accepted flashes, so ignored calls don't extend the
        // wait.
        lastFlashTime = System.currentTimeMillis();
        if (timer != null)
            timer.schedule(new OffTask(context), on);
    }

    /**
     * Acts only on 6735-group models with a non-null context, broadcasting value 255 on a separate
     * auxiliary light action. Unlike the main light methods it is not synchronized.
     * auxiliaryLightOff sends value 0 the same way.
     */
    public void auxiliaryLightOn(Context context) {
        if (!isModel6735()) {
            return;
        }
        if (debug) {
            Log.d(logTag, "scanAuxiliaryLight begin");
        }
        if (context != null) {
            Intent intent = new Intent("com.chengwei.pupilled.statuschanged");
            intent.putExtra("value", 255);
            context.sendBroadcast(intent);
        }
    }

    public void auxiliaryLightOff(Context context) {
        if (!isModel6735()) {
            return;
        }
        if (debug) {
            Log.d(logTag, "scanAuxiliaryLight begin");
        }
        if (context != null) {
            Intent intent = new Intent("com.chengwei.pupilled.statuschanged");
            intent.putExtra("value", 0);
            context.sendBroadcast(intent);
        }
    }
}
