/*
 * Drives a scanner indicator LED through a different back end for each device model: native
 * DeviceAPI calls for the 8953 group, broadcast intents for the 6735 group, and sysfs
 * brightness-file writes for three exact model strings. Callers use the shared instance from
 * getInstance. init creates the Timer. turnOn and turnOff switch the light, and flash and pulse
 * turn it on and then schedule an OffTask on that timer to call turnOff later. release cancels the
 * timer and switches off or frees the back end. Without init, flash and pulse only turn the light
 * on.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rscja.team.mtk.deviceapi.BroadcastSender;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫描指示灯
 */
public class LedLight extends PowerSwitchable
{
    public static LedLight instance;
    /**
     * Created by init only for supported models and cancelled by release; flash and pulse schedule
     * their OffTask on it, so while it is null nothing turns the light off afterwards.
     */
    public Timer timer = null;
    public static final String TAG = "ScanerLedLight";
    /**
     * Gates the Log.d calls; the error logs in the LED writers are printed regardless.
     */
    public static boolean debug = false;
    /**
     * Static and set at class load, so an early pulse can be skipped: with the class loaded at t=0
     * and pulse(ctx, 100, 200) at t=250, 250 < 300 and nothing happens.
     */
    public static long lastPulseTime = System.currentTimeMillis(); // 记录上次闪烁操作的时间
    /**
     * Read once at class load; every model branch below compares against this fixed value.
     */
    public static String model = DeviceConfiguration_qcom.getModel();
    
    //C66_SMD450_90 扫描灯，gpio44，写1为亮，写0为灭
    public final String gpio44Path = "/sys/class/leds/gpio44-led/brightness";
    
    //C61_SMD450_90 扫描灯，gpio86，写1为亮，写0为灭
    public final String gpio86Path = "/sys/class/leds/gpio86-led/brightness";
    
    //P80_8953_90 扫描灯，写255为亮，写0为灭
    public final String bluePath = "/sys/class/leds/blue/brightness";

    public LedLight()
    {
    }

    /**
     * The method lock and the inner block both use LedLight.class, the inner one reentrantly, so
     * the first call builds the single shared instance.
     */
    public static synchronized LedLight getInstance()
    {
        if (instance == null)
        {
            synchronized (LedLight.class)
            {
                if (instance == null)
                    instance = new LedLight();
            }
        }
        return instance;
    }

    public static boolean isDebug()
    {
        return debug;
    }

    /**
     * Any earlier timer is cancelled first so its pending OffTasks never fire, and a cancelled
     * Timer cannot accept new tasks, hence a fresh Timer per supported model; the 8953 group also
     * initialises the native LED.
     */
    public synchronized void init()
    {
        if (timer != null)
        {
            timer.cancel();
        }
        if (isModel8953())
        {
            DeviceAPI.getInstance().ScanerLed_Init(model);
            timer = new Timer();
        }
        if (isModel6735())
        {
            timer = new Timer();
        }
        if ("C66_SMD450_90".equals(model))
        {
            timer = new Timer();
        }
        if ("P80_8953_90".equals(model))
        {
            timer = new Timer();
        }
        if ("C61_SMD450_90".equals(model))
        {
            timer = new Timer();
        }
    }

    /**
     * Cancelling first drops pending OffTasks; then the 8953 group frees the native LED and clears
     * the power flag, and the sysfs models write off; the 6735 group sends no off broadcast here.
     */
    public synchronized void release()
    {
        if (timer != null)
        {
            timer.cancel();
        }
        if (isModel8953())
        {
            DeviceAPI.getInstance().ScanerLed_Free(model);
            setPowerOn(false);
            timer = null;
        }
        if (isModel6735())
        {
            timer = null;
        }
        if ("C66_SMD450_90".equals(model))
        {
            timer = null;
            setC66Led(false);
        }
        if ("P80_8953_90".equals(model))
        {
            timer = null;
            setP80Led(false);
        }
        if ("C61_SMD450_90".equals(model))
        {
            timer = null;
            setC61Led(false);
        }
    }

    /**
     * The native on call runs only while the power flag is false, so repeated calls cost one
     * native call; the 6735 group broadcasts 255 each time.
     */
    public synchronized void turnOn(Context mContext)
    {
        if (debug)
            Log.d(TAG, "On()");
        if (isModel8953())
        {
            if (!isPowerOn())
            {
                if (debug)
                    Log.d(TAG, "--------On()------------");
                DeviceAPI.getInstance().ScanerLed_On(model);
                setPowerOn(true);
            }
        }
        else if (isModel6735())
        {
            broadcastStatus(true, mContext);
        }
        if (debug)
            Log.d(TAG, "curModel =" + model);
        // This chain is independent of the one above and matches exact "_90" model strings, so a
        // model reaches at most one sysfs writer; their boolean results are ignored.
        if ("C66_SMD450_90".equals(model))
        {
            if (debug)
                Log.d(TAG, "c66 android 90扫描灯");
            setC66Led(true);
        }
        else if ("C61_SMD450_90".equals(model))
        {
            if (debug)
                Log.d(TAG, "c61 android 90扫描灯");
            setC61Led(true);
        }
        else if ("P80_8953_90".equals(model))
        {
            if (debug)
                Log.d(TAG, "p80 android 90扫描灯");
            setP80Led(true);
        }
        else
        {
            if (debug)
                Log.d(TAG, "未知");
        }

    }

    /**
     * Mirrors turnOn: the native off runs only while the flag is set, the 6735 group broadcasts 0,
     * and sysfs models write their off value.
     */
    public synchronized void turnOff(Context mContext)
    {
        if (isModel8953())
        {
            if (isPowerOn())
            {
                if (debug)
                    Log.d(TAG, "--------off()------------");
                DeviceAPI.getInstance().ScanerLed_Off(model);
                setPowerOn(false);
            }
        }
        else if (isModel6735())
        {
            broadcastStatus(false, mContext);
        }
        if ("C66_SMD450_90".equals(model))
        {
            setC66Led(false);
        }
        else if ("C61_SMD450_90".equals(model))
        {
            setC61Led(false);
        }
        else if ("P80_8953_90".equals(model))
        {
            setP80Led(false);
        }
    }

    public synchronized void flash(Context mContext)
    {
        // Skipped only for an 8953-group model already lit, so that light is not re-armed;
        // otherwise each call turns on and schedules its own OffTask 500 ms later, and the
        // earliest pending one turns the light off.
        if (!isModel8953() || !isPowerOn())
        {
            turnOn(mContext);
            if (timer != null)
            {
                timer.schedule(new OffTask(mContext), 500);
            }
        }
    }

    /**
     * 闪烁呼吸灯
     * 
     * @param mContext
     * @param lightMillis
     *            亮灯的毫秒数
     * @param intervalMillis
     *            两次闪烁之间的间隔毫秒数
     */
    public synchronized void pulse(Context mContext, int lightMillis, int intervalMillis)
    {
        if (!isModel8953() || !isPowerOn())
        {
            // Both durations are clamped to at least 50 ms; pulse(ctx, 20, 10) becomes 50 and 50,
            // so a new pulse starts only once 100 ms have passed since the last.
            intervalMillis = intervalMillis < 50 ? 50 : intervalMillis;
            lightMillis = lightMillis < 50 ? 50 : lightMillis;
            // Calls arriving inside the period are dropped, not queued.
            if (System.currentTimeMillis() - lastPulseTime >= lightMillis + intervalMillis)
            {
                // turnOn runs on the shared instance, while the OffTask is scheduled on this
                // object's timer.
                getInstance().turnOn(mContext);
                // The timestamp is taken after turnOn, so the switching time counts toward the
                // next period.
                lastPulseTime = System.currentTimeMillis();
                if (timer != null)
                {
                    timer.schedule(new OffTask(mContext), lightMillis);
                }
            }
        }
    }


    /**
     * 开启扫描补光灯
     * 
     * @param context
     */
    public void scanAuxiliaryLightOn(Context context)
    {
        // Only the 6735 group reacts; it sends extra "value" 255 through BroadcastSender, and a
        // null context makes the call a no-op.
        if (isModel6735())
        {
            if (isDebug())
                Log.d(TAG, "scanAuxiliaryLight begin");
            if (context != null)
            {
                BroadcastSender.sendIntentExtra("com.chengwei.pupilled.statuschanged", "value", 255, context);
            }
        }
    }
    
    /**
     * Counterpart of scanAuxiliaryLightOn, sending extra "value" 0 under the same model and
     * null-context checks; it logs the same "begin" text.
     */
    public void scanAuxiliaryLightOff(Context context)
    {
        if (isModel6735())
        {
            if (isDebug())
                Log.d(TAG, "scanAuxiliaryLight begin");
            if (context != null)
            {
                BroadcastSender.sendIntentExtra("com.chengwei.pupilled.statuschanged", "value", 0, context);
            }
        }
    }

    /**
     * Does nothing for models outside the 6735 group or for a null context; otherwise the intent
     * carries "value" 255 for on and 0 for off.
     */
    public final void broadcastStatus(boolean mPowerOn, Context context)
    {
        if (isModel6735() && context != null)
        {
            Intent intent = new Intent("com.chengwei.scanled.statuschanged");
            if (mPowerOn)
            {
                intent.putExtra("value", 255);
            }
            else
            {
                intent.putExtra("value", 0);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * True for exactly four model values: one DeviceConfiguration_qcom constant and three literal
     * strings.
     */
    public final boolean isModel8953()
    {
        if (DeviceConfiguration_qcom.C6000_8909.equals(model) || "H100_8953".equals(model)
                || "P80_8953".equals(model) || "C66_8953".equals(model))
        {
            return true;
        }
        return false;
    }

    /**
     * True for exactly seven DeviceConfiguration_qcom constants; it selects the broadcast back
     * end.
     */
    public final boolean isModel6735()
    {
        if (DeviceConfiguration_qcom.C6000_6735.equals(model) || DeviceConfiguration_qcom.H100_6735.equals(model)
                || DeviceConfiguration_qcom.C70_6735.equals(model) || DeviceConfiguration_qcom.C72_6735.equals(model)
                || DeviceConfiguration_qcom.C70_6763.equals(model) || DeviceConfiguration_qcom.C71_6763.equals(model)||DeviceConfiguration_qcom.C72_6763.equals(model))
        {
            return true;
        }
        return false;
    }

    /**
     * An inner class bound to the LedLight that scheduled it; run executes on the timer thread and
     * calls the synchronized turnOff, so it waits for any on/off call in progress.
     */
    public class OffTask extends TimerTask
    {
        public Context context;

        public OffTask(Context mContext)
        {
            this.context = mContext;
        }

        @Override
        public void run()
        {
            if (isDebug())
                Log.d(TAG, "OffTask off");
            turnOff(context);
            // Marks the task cancelled after its single run.
            this.cancel();
        }

    };
    
    /**
     * Writes ASCII "1" or "0" to the gpio44 file; it returns false when the file is missing or the
     * open or write throws, and true otherwise.
     */
    public final boolean setC66Led(boolean isOpen)
    {
        if (debug)
        {
            Log.d(TAG, "C66_SMD450_90_LEDSwitch begin  isOpen=" + isOpen);
        }
        File f = new File(gpio44Path);
        if (!f.exists())
        {
            Log.e(TAG, "路径不存在：" + gpio44Path);
            return false;
        }
        FileOutputStream outputStream = null;
        try
        {
            String str = isOpen ? "1" : "0";
            // Opening the stream without append overwrites the value rather than adding to it.
            outputStream = new FileOutputStream(f);
            outputStream.write(str.getBytes());
            outputStream.flush();
            if (debug)
            {
                Log.d(TAG, "C66_SMD450_90_LEDSwitch ok");
            }
            return true;
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "FileNotFoundException e =" + e.toString());
            return false;
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException e =" + e.toString());
            return false;
        }
        finally
        {
            // The stream is closed on every path; a failing close is only printed and does not
            // change the result already returned.
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
    }
    

    /**
     * Same steps as setC66Led against gpio86Path, writing "1" for on and "0" for off.
     */
    public final boolean setC61Led(boolean isOpen)
    {
        if (debug)
        {
            Log.d(TAG, "C61_SMD450_90_LEDSwitch begin  isOpen=" + isOpen);
        }
        File f = new File(gpio86Path);
        if (!f.exists())
        {
            Log.e(TAG, "路径不存在：" + gpio86Path);
            return false;
        }
        FileOutputStream outputStream = null;
        try
        {
            String str = isOpen ? "1" : "0";
            outputStream = new FileOutputStream(f);
            outputStream.write(str.getBytes());
            outputStream.flush();
            if (debug)
            {
                Log.d(TAG, "C61_SMD450_90_LEDSwitch ok");
            }
            return true;
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "FileNotFoundException e =" + e.toString());
            return false;
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException e =" + e.toString());
            return false;
        }
        finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
    }

    /**
     * Writes ASCII "255" for on or "0" for off to the blue brightness file, with the same false
     * and true results as setC66Led.
     */
    public final boolean setP80Led(boolean isOpen)
    {
        if (debug)
        {
            Log.d(TAG, "P80_90_LEDSwitch begin  isOpen=" + isOpen);
        }
        File f = new File(bluePath);
        if (!f.exists())
        {
            Log.e(TAG, "路径不存在：" + bluePath);
            return false;
        }
        FileOutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(f);
            if (isOpen)
            {
                // The character literals give the three ASCII digit bytes, the same bytes as
                // "255".getBytes() in an ASCII-compatible charset.
                byte[] open = new byte[] { '2', '5', '5' };
                outputStream.write(open);
            }
            else
            {
                byte [] close = new byte[] { '0' };
                outputStream.write(close);
            }
            outputStream.flush();
            if (debug)
            {
                Log.d(TAG, "P80_90_LEDSwitch ok");
            }
            return true;
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "FileNotFoundException e =" + e.toString());
            return false;
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException e =" + e.toString());
            return false;
        }
        finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
