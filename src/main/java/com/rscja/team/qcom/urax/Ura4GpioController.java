/*
 * Sets four numbered GPIO outputs and the WgData0/WgData1 lines through DeviceAPI, and reads four
 * GPI inputs from one sysfs status value. Output calls take one of two paths chosen by the
 * configured device name. "CW127_SM6115_130" uses CW27UhfOutput1OnAndOff with a pin number and
 * level and supports only pins 1 to 3. Other devices use per-pin A8/A4 calls. Registering a
 * callback starts a GpiStatePollingThread that calls inputStatus about every 5 ms and inverts the
 * bits when the shared reversed flag is set. It hands the full list to the callback on the first
 * reading and whenever any input differs from the last published one. Each output returns true
 * only when the DeviceAPI call returns 0.
 */
package com.rscja.team.qcom.urax;

import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * URA4 GPIO 控制：GPIO 输出通过 DeviceAPI 设置，GPI 状态读 sysfs 节点。
 * Controller for URA4Gpio.
 */
public class Ura4GpioController implements IURA4Gpio {
    /**
     * Read by the polling thread each time it publishes, so replacing it takes effect at the next
     * reported change.
     */
    public IGPIStateCallback callback;
    public static String TAG = "QcomURA4Gpio";
    /**
     * Read by the polling thread on every poll, so a change through setGPIStateReverse applies
     * from the next reading on. Because every 0/1 value then differs from the last published list,
     * that reading is published as a change.
     */
    public boolean reversed = false;
    /**
     * Changed only inside the synchronized start/stop methods; null means this controller has no
     * polling thread running.
     */
    public GpiStatePollingThread stateThread = null;

    /**
     * 设备配置
     */
    public DeviceConfiguration_qcom deviceConfig;


    public Ura4GpioController() {
        // 初始化设备配置
        try {
            // If the builder throws, deviceConfig stays null and every output method returns false.
            deviceConfig = DeviceConfiguration_qcom.builderUHFConfiguration();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    @Override
    /** 注册GPI位状态变化回调 */ public void setGPIStateCallback(IGPIStateCallback gpiStateCallback) {
        this.callback = gpiStateCallback;
        // A second registration only swaps the receiver, because stateThread is already set and no
        // new thread is started.
        startGPIOStateThread();
    }

    @Override
    /** 设置GPI状态检测反向控制 */ public void setGPIStateReverse(boolean reverse) {
        this.reversed = reverse;
    }

    @Override
    /**启用gpio状态检测*/ public synchronized void startGPIOStateThread() {
        // Both checks are needed: without a callback a thread would have nowhere to publish, and a
        // non-null stateThread means one is already polling.
        if (stateThread == null && callback != null) {
            stateThread = new GpiStatePollingThread();
            stateThread.start();
        }
    }

    @Override
    /**停止gpio状态检测*/ public synchronized void stopGPIOStateThread() {
        if (stateThread != null) {
            stateThread.requestStop();
            // Clearing the reference lets a later startGPIOStateThread create a fresh thread. The
            // old thread leaves its loop only after it finishes its current poll, because
            // requestStop just sets a flag and wakes the wait.
            stateThread = null;
        }
    }

    @Override
    /**
     * GPIO输出关闭<br>
     * 将输出脚1设置为低电平
     */ public boolean output1Off() {
        if (deviceConfig == null) return false;
        // For "CW127_SM6115_130" the pin number and level (1 = high, 0 = low) go to
        // CW27UhfOutput1OnAndOff. Other devices map output 1 to the A8 call numbered 3, and output
        // 2 to the one numbered 4.
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            if (DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(deviceConfig.getDeviceName(), 1, 0) == 0)
                return true;
            return false;
        } else {
            if (DeviceAPI.getInstance().A8UhfOutput3Off(deviceConfig.getDeviceName()) == 0)
                return true;
            return false;
        }
    }

    @Override
    /**
     * GPIO输出启用<br>
     * 将输出脚1设置为高电平
     */ public boolean output1On() {
        if (deviceConfig == null) return false;
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            if (DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(deviceConfig.getDeviceName(), 1, 1) == 0)
                return true;
            return false;
        } else {
            if (DeviceAPI.getInstance().A8UhfOutput3On(deviceConfig.getDeviceName()) == 0)
                return true;
            return false;
        }
    }

    @Override
    /**
     * GPIO输出关闭<br>
     * 将输出脚2设置为低电平
     */ public boolean output2Off() {
        if (deviceConfig == null) return false;
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            if (DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(deviceConfig.getDeviceName(), 2, 0) == 0)
                return true;
            return false;
        } else {
            if (DeviceAPI.getInstance().A8UhfOutput4Off(deviceConfig.getDeviceName()) == 0)
                return true;
            return false;
        }
    }

    @Override
    /**
     * GPIO输出启用<br>
     * 将输出脚2设置为高电平
     */ public boolean output2On() {
        if (deviceConfig == null) return false;
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            if (DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(deviceConfig.getDeviceName(), 2, 1) == 0)
                return true;
            return false;
        } else {
            if (DeviceAPI.getInstance().A8UhfOutput4On(deviceConfig.getDeviceName()) == 0)
                return true;
            return false;
        }
    }

    @Override
    /**
     * GPIO输出启用<br>
     * 将输出脚3设置为高电平
     */ public boolean output3On() {
        if (deviceConfig == null) return false;
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            // On devices other than "CW127_SM6115_130", output 3 is driven through
            // A4OptoCoupler3On/Off rather than an A8 call.
            if (DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(deviceConfig.getDeviceName(), 3, 1) == 0)
                return true;
            return false;
        } else {
            if (DeviceAPI.getInstance().A4OptoCoupler3On(deviceConfig.getDeviceName()) == 0)
                return true;
            return false;
        }
    }

    @Override
    /**
     * GPIO输出关闭<br>
     * 将输出脚3设置为低电平
     */ public boolean output3Off() {
        if (deviceConfig == null) return false;
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName())) {
            if (DeviceAPI.getInstance().CW27UhfOutput1OnAndOff(deviceConfig.getDeviceName(), 3, 0) == 0)
                return true;
            return false;
        } else {
            if (DeviceAPI.getInstance().A4OptoCoupler3Off(deviceConfig.getDeviceName()) == 0)
                return true;
            return false;
        }
    }

    @Override
    /**
     * DO+输出启用<br>
     * 将输出脚（+）设置为高电平
     */ public boolean output4On() {
        if (deviceConfig == null) return false;
        // For "CW127_SM6115_130" the DO+ output returns false without calling DeviceAPI; other
        // devices use A4OptoCoupler4On.
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName()))
            return false;
        if (DeviceAPI.getInstance().A4OptoCoupler4On(deviceConfig.getDeviceName()) == 0)
            return true;
        return false;
    }

    @Override
    /**
     * DO+输出关闭<br>
     * 将输出脚（+）设置为低电平
     */ public boolean output4Off() {
        if (deviceConfig == null) return false;
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName()))
            return false;
        if (DeviceAPI.getInstance().A4OptoCoupler4Off(deviceConfig.getDeviceName()) == 0)
            return true;
        return false;
    }

    @Override
    public boolean outputWgData0On() {
        if (deviceConfig == null) return false;
        // Same device-name gate as output4On: false for "CW127_SM6115_130", otherwise true only
        // when A4WgData0On returns 0.
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName()))
            return false;
        if (DeviceAPI.getInstance().A4WgData0On(deviceConfig.getDeviceName()) == 0)
            return true;
        return false;
    }

    @Override
    public boolean outputWgData0Off() {
        if (deviceConfig == null) return false;
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName()))
            return false;
        if (DeviceAPI.getInstance().A4WgData0Off(deviceConfig.getDeviceName()) == 0)
            return true;
        return false;
    }

    @Override
    public boolean outputWgData1On() {
        if (deviceConfig == null) return false;
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName()))
            return false;
        if (DeviceAPI.getInstance().A4WgData1On(deviceConfig.getDeviceName()) == 0)
            return true;
        return false;
    }

    @Override
    public boolean outputWgData1Off() {
        if (deviceConfig == null) return false;
        if ("CW127_SM6115_130".equals(deviceConfig.getDeviceName()))
            return false;
        if (DeviceAPI.getInstance().A4WgData1Off(deviceConfig.getDeviceName()) == 0)
            return true;
        return false;
    }

    @Override
    /**
     * 获取输入点电平状态<br>
     */ public List<GPIStateEntity> inputStatus() {
        // 使用 msmgpio_ctrl 下的 optoc_status 聚合 GPI
        String path;
        // The status file location depends on the model and, for A8_8909, on the Android API level
        // (26 and above uses the soc: node). Every other model reads the same path as
        // "URA4_SM6115_130".
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            if (Build.VERSION.SDK_INT >= 26) {
                Log.i(TAG, "Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
                path = "/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";
            } else {
                path = "/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";
            }
        } else if (DeviceConfiguration_qcom.getModel().equals("URA4_SM6115_130")) {
            path = "sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        }else {
            path = "sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        }


        String line = readFileLine(path);
        // readFileLine gives "" when the file is missing and null when it is empty, since readLine
        // returns null at end of stream. Either way this method returns null, and the polling
        // thread skips publishing for that round.
        if (line == null || line.isEmpty()) return null;

        // The line must be a decimal integer; anything else makes parseInt throw
        // NumberFormatException, which is not caught here. Example: "5" (binary 0101) gives
        // GPI1=1, GPI2=0, GPI3=1, GPI4=0; bits above bit 3 are ignored.
        int v = Integer.parseInt(line);
        int[] bits = new int[4];
        bits[0] = (v) & 1;       // bit0 -> GPI1
        bits[1] = (v >> 1) & 1;  // bit1 -> GPI2
        bits[2] = (v >> 2) & 1;  // bit2 -> GPI3
        bits[3] = (v >> 3) & 1;  // bit3 -> GPI4

        // Entries are always in the order GPI1 to GPI4, which logStateChange relies on when it
        // reads indexes 0 to 3.
        List<GPIStateEntity> list = new ArrayList<GPIStateEntity>();
        list.add(new GPIStateEntity("GPI1", bits[0]));
        list.add(new GPIStateEntity("GPI2", bits[1]));
        list.add(new GPIStateEntity("GPI3", bits[2]));
        list.add(new GPIStateEntity("GPI4", bits[3]));

        DeviceConfiguration_qcom.getModel().contains("A8");

        return list;
    }

    /**
     * Each pass reads inputStatus, inverts and compares the values, and publishes through the
     * enclosing controller's callback.
     */
    public class GpiStatePollingThread extends Thread {
        public Object lock = new Object();
        public boolean stopped = false;
        public List<GPIStateEntity> lastStates = null;

        public void run() {
            LogUtility_qcom.myLogDebug(TAG, "开启检测gpio状态的线程!");

            while (!stopped) {
                List<GPIStateEntity> states = inputStatus();
                if (states != null) {
                    processStates(states);
                }

                // The 5 ms timed wait sets the poll interval; requestStop's notifyAll cuts it
                // short so the loop checks stopped at once. An InterruptedException is swallowed,
                // so interrupting the thread only starts the next poll early.
                synchronized (lock) {
                    try {
                        lock.wait(5);
                    } catch (InterruptedException e) {
                    }
                }
            }
            LogUtility_qcom.myLogDebug(TAG, "退出检测gpio状态的线程!");
        }
        /**
         * 请求停止轮询。该方法从外部线程调用。
         */
        public void requestStop() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();   // 使等待的线程立即醒来
            }
        }

        // 定义一个辅助方法，用于根据 reversed 标志反转状态值
        public final int reverseBit(int state) {
            // Only 0 and 1 are flipped; any other value, such as -1, passes through unchanged.
            // Example: with reversed true, 1 becomes 0.
            if (reversed) {
                if (state == 0) {
                    return 1;
                } else if (state == 1) {
                    return 0;
                }
            }
            return state;
        }

        public final void processStates(List<GPIStateEntity> states) {
            if (states == null || states.size() <= 0) return;

            // 遍历所有状态并修改 gpiState
            for (int i = 0; i < states.size(); i++) {
                GPIStateEntity entity = states.get(i);
                int originalState = entity.getGpiState();
                int reversedState = reverseBit(originalState);
                // Entities are changed in place, so the list handed to the callback and kept as
                // lastStates already holds the inverted values.
                entity.setGpiState(reversedState);
            }

            // 如果是第0次检查，则直接发布当前状态。
            if (lastStates == null) {
                // lastStates is set only by publishState, so later comparisons are against the
                // last published list, not the previous poll.
                publishState(states);
                return;
            }

            // 任一GPI状态发生变化时，报告所有GPI的当前状态。

            int gpi1_state = findGpiState("GPI1", states);
            int gpi1_last = findGpiState("GPI1", lastStates);
            int gpi2_state = findGpiState("GPI2", states);
            int gpi2_last = findGpiState("GPI2", lastStates);
            int gpi3_state = findGpiState("GPI3", states);
            int gpi3_last = findGpiState("GPI3", lastStates);
            int gpi4_state = findGpiState("GPI4", states);
            int gpi4_last = findGpiState("GPI4", lastStates);

            // At most one publish per poll: the else-if chain stops at the first differing input,
            // and the -1 test skips an input missing from the new list. Example: last 0,1,0,0 and
            // new 0,1,1,0 publishes all four once.
            if ((gpi1_state != gpi1_last) && (gpi1_state != -1)) {
                // 报告所有gpio当前状态。
                publishState(states);
            }else if ((gpi2_state != gpi2_last) && (gpi2_state != -1)) {
                publishState(states);
            }else if ((gpi3_state != gpi3_last) && (gpi3_state != -1)) {
                publishState(states);
            }else if ((gpi4_state != gpi4_last) && (gpi4_state != -1)) {
                publishState(states);
            }
        }





        public final int findGpiState(String gpiName, List<GPIStateEntity> entities) {
            // -1 means the list is null or empty, the name is null, or no entry matches; otherwise
            // the first entry with that name wins.
            if (entities == null || entities.size() == 0 || gpiName == null) {
                return -1;
            }

            for (int i = 0; i < entities.size(); i++) {
                GPIStateEntity entity = entities.get(i);
                if (entity.getGpiName().equals(gpiName)) {
                    return entity.getGpiState();
                }
            }
            return -1;
        }

        public final void logStateChange(List<GPIStateEntity> lastStates, List<GPIStateEntity> states) {
            // Indexes 0 to 3 assume four-entry lists as built by inputStatus; on the first publish
            // lastStates is null and nothing is logged.
            if (LogUtility_qcom.isDebug() && lastStates != null) {
                LogUtility_qcom.myLogDebug(TAG, "oldState=" + lastStates.get(0).getGpiName() + "=" + lastStates.get(0).getGpiState() + " "
                        + lastStates.get(1).getGpiName() + "=" + lastStates.get(1).getGpiState() + " "
                        + lastStates.get(2).getGpiName() + "=" + lastStates.get(2).getGpiState() + " "
                        + lastStates.get(3).getGpiName() + "=" + lastStates.get(3).getGpiState()
                        + "\nnewState=" + states.get(0).getGpiName() + "=" + states.get(0).getGpiState() + " "
                        + states.get(1).getGpiName() + "=" + states.get(1).getGpiState() + " "
                        + states.get(2).getGpiName() + "=" + states.get(2).getGpiState() + " "
                        + states.get(3).getGpiName() + "=" + states.get(3).getGpiState());
            }
        }

        /**
         * 向Callback发布GPIO状态
         *
         * @param states The new states.
         */
        public final void publishState(List<GPIStateEntity> states) {
            logStateChange(lastStates, states);

            if (callback != null) {
                callback.callback(states);
            }

            // Updated even when callback is null, so a change seen without a receiver is not
            // reported again once one is set.
            lastStates = states;
        }

    }

    /**
     * 读 sysfs 单行文本；文件不存在或读取失败时返回空串。
     */
    public final String readFileLine(String fileName) {
        // The streams are closed in finally, each in its own try, so a failing close does not skip
        // the others. An exception before readLine leaves str as "".
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String str = "";
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return str;
            }
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr, 4096);
            str = br.readLine();
        } catch (Exception ex) {
            Log.i(TAG, "-------ReadStatus----------ex=" + ex.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception ignored) {
            }
        }
        return str;
    }

}
