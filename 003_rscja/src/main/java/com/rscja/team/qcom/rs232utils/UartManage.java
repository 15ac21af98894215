/*
 * Drives one serial port through HardwareInterface_qcom and pushes every received byte chunk into
 * a ReceivedDataHandler. open() may first run an init/free cycle of the A4232 function on some
 * models, then opens the port, stores the handle in fd and starts a single ReadThread. That thread
 * polls receive(fd) in a loop and feeds dataHandler, sends a heartbeat frame each second when
 * enabled, and can close the port and report DISCONNECTED after a stretch with no data. The fd
 * field is shared by all methods and the thread; close() sets it to -1, which makes receive() and
 * flushInput() return early.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.datahandle.ReceivedDataHandler;
import com.rscja.team.qcom.deviceapi.HardwareInterface_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.lang.reflect.Method;

public class UartManage {
    private String tag = "DeviceAPI_UhfUartManage_qcom";
    private String devicePath;
    private int baudRate;
    private boolean connected = false;
    private boolean heartbeatEnabled = false;
    private boolean timeoutEnabled = false;
    /**
     * Handle returned by openSerail; a negative value means the open failed or close() ran. It is
     * read without locking by receive(), flushInput() and the read thread.
     */
    private int fd;
    private ReadThread readThread = null;
    private HardwareInterface_qcom hardware = null;
    private ReceivedDataHandler dataHandler = null;
    /**
     * Used here only as the source of the heartbeat frame that the read thread sends.
     */
    protected UartCommand responseQueue = null;
    /**
     * 10 * 1000 = 10000 ms of silence before the read thread gives up, when timeout checking is
     * on.
     */
    private int timeoutMs = 10 * 1000;
    int retryCount = 0;
    private IConnectionStatusChangedListener statusListener = null;

    public UartManage(String devicePath, int baudRate) {
        this.devicePath = devicePath;
        this.baudRate = baudRate;
        hardware = HardwareInterface_qcom.getInstance();
        this.dataHandler = new ReceivedDataHandler();
        // Starts true so the read thread reads at once; setConnected(false) parks the thread in
        // 100 ms waits instead of reading.
        this.connected = true;
        responseQueue = new UartCommand();
    }

    public void setStatusListener(IConnectionStatusChangedListener statusListener) {
        this.statusListener = statusListener;
    }

    // 设置是否定时发送心跳指令
    public void setHeartbeatEnabled(boolean enabled) {
        this.heartbeatEnabled = enabled;
    }

    public void setConnected(boolean enabled) {
        this.connected = enabled;
    }

    /**
     * Synchronized with close() and send() so fd is not swapped while a write or close is in
     * progress.
     */
    public synchronized boolean open() {
        this.retryCount = 0;
        String cw_model = null;
        // The property is read by reflection; any exception, including a missing class, is
        // swallowed so opening the port still proceeds.
        try {
            // 通过反射读取系统属性 ro.cw.model
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method_get = SystemProperties.getDeclaredMethod("get", new Class<?>[]{String.class});
            cw_model = (String) method_get.invoke(null, new Object[]{"ro.cw.model"});
            Log.d(tag, "cw.model:" + cw_model);

            if (cw_model != null && !cw_model.isEmpty()) {
                String model = DeviceConfiguration_qcom.getModel();
                // Only when the property is non-empty and the model name contains A4 or A8 is the
                // function initialised at 115200, held for 100 ms, then freed.
                if (model != null && (model.contains("A4") || model.contains("A8"))) {
                    Log.d(tag, "hardwareInterface.init");
                    //只有A4 A8 并且有ro.cw.model才初始化
                    hardware.init(HardwareInterface_qcom.FunctionEnum.A4232, 115200);
                    Thread.sleep(100);
                    hardware.free(HardwareInterface_qcom.FunctionEnum.A4232);
                }
            }
        } catch (Exception e) {
        }

        String hardwarePort = this.devicePath;
        // On a repeated open with a live read thread, the old handle is closed first; the existing
        // thread keeps running and picks up the new fd on its next read.
        if (readThread != null && fd >= 0) {
            hardware.closeSerail(fd);
        }
        fd = hardware.openSerail(hardwarePort, baudRate);

        // On failure the read thread is not started and fd keeps the negative value, so isOpen()
        // reports false.
        if (fd < 0)
            return false;
        // At most one read thread exists; a later open() reuses it rather than starting a second.
        if (readThread == null) {
            readThread = new ReadThread();
            readThread.start();
        }
        return true;
    }


    public synchronized boolean close() {
        // Closes the handle, marks fd as -1, signals the read thread to stop and pauses 50 ms; the
        // thread is not joined and the result is always true.
        LogUtility_qcom.myLogDebug(tag, "open uart_fd=" + fd);
        if (fd >= 0) {
            hardware.closeSerail(fd);
        }
        fd = -1;
        if (readThread != null) {
            readThread.stopThread();
            readThread = null;
        }
        SystemClock.sleep(50);
        return true;
    }

    public synchronized boolean send(byte[] data) {
        // Null or empty data is rejected before logging; with a negative fd nothing is written and
        // false is returned.
        if (data == null || data.length <= 0)
            return false;
        LogUtility_qcom.myLogDebug(tag, "sendData uart_fd=" + fd);
        LogUtility_qcom.myLogDebug(tag, "sendData data=" + StringUtility.bytes2HexString(data));
        if (fd >= 0) {
            boolean result = hardware.send(fd, data);
            LogUtility_qcom.myLogDebug(tag, "sendData reuslt=" + result);
            return result;
        }
        return false;
    }

    /**
     * Not synchronized; returns null when fd is -1, and after an exception it also returns null
     * after a 100 ms pause.
     */
    public byte[] receive() {
        if (fd == -1) return null;
        try {
            return hardware.receive(fd);
        } catch (Exception e) {
            System.out.println("receive ex=" + e.toString());
            try {
                Thread.sleep(100L);
            } catch (InterruptedException localInterruptedException) {
            }
        }
        return null;
    }


    public synchronized boolean isOpen() {
        if (fd >= 0)
            return true;
        return false;
    }

    /**
     * Drains the port by reading 20 times at 100 ms intervals, about 2 s in total; received bytes
     * are only counted in the log and then dropped.
     */
    public void flushInput() {
        if (fd == -1) return;
        for (int i = 0; i < 20; i++) {

            byte[] data = this.hardware.receive(this.fd);
            if (data != null)
                System.out.println("data=" + data.length);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException localInterruptedException) {
            }
        }
    }

    public ReceivedDataHandler getDataHandler() {
        return this.dataHandler;
    }

    class ReadThread extends Thread {
        private long now;
        private Object lock = new Object();
        /**
         * Volatile so that stopThread() called from another thread is seen by the loop condition.
         */
        private volatile boolean stopped = false;
        private long lastDataTime;
        /**
         * Minimum gap in milliseconds between two heartbeat sends.
         */
        final int interval = 1000;
        private long lastHeartbeatTime;

        /**
         * Setting the flag and waking the lock ends any 1 ms or 100 ms wait early, so the loop
         * exits on its next check.
         */
        public void stopThread() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        ReadThread() {
            now = SystemClock.elapsedRealtime();
            lastDataTime = now;
            lastHeartbeatTime = now;
        }

        public void run() {
            LogUtility_qcom.myLogDebug(tag, "ReadThread begin...");
            while (!stopped) {
                now = SystemClock.elapsedRealtime();
                if (connected == false) {
                    // While paused, lastDataTime follows the clock so the silence timeout does not
                    // count the paused time.
                    lastDataTime = now;
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException localInterruptedException) {
                        }
                    }
                    continue;
                }
                byte[] buffer = hardware.receive(fd);

                if ((buffer != null) && (buffer.length > 0)) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(tag, "receive data=" + StringUtility.bytes2HexString(buffer));
                    }
                    lastDataTime = now;
                    dataHandler.addData(buffer);

                } else {
                    // No data: waits 1 ms (or until stopThread wakes it) so the loop does not spin
                    // at full speed.
                    synchronized (lock) {
                        try {
                            lock.wait(1);
                        } catch (InterruptedException localInterruptedException) {
                        }
                    }
                }

                // If the clock value is earlier than the last heartbeat, both baselines are reset
                // so the differences below start from zero again.
                if ((now - lastHeartbeatTime) < 0) {
                    lastHeartbeatTime = now;
                    lastDataTime = now;
                }

                if (heartbeatEnabled) {// 发送心跳
                    // Example: lastHeartbeatTime 5000, now 6001 gives 1001 > 1000, so a heartbeat
                    // is sent and the baseline moves to 6001.
                    if ((now - lastHeartbeatTime) > interval) {
                        send(responseQueue.getHeartbeatData());
                        lastHeartbeatTime = now;
                    }
                }

                if (timeoutEnabled) {// 检测超时
                    // Example: last data at 20000, now 30001 gives 10001 > 10000, so the thread
                    // stops, closes the port and notifies the listener before returning.
                    if ((now - lastDataTime) > timeoutMs) {// 超时，断开连接
                        System.out.println("10秒钟没有数据返回,断开连接");
                        stopThread();
                        // close() also calls stopThread() on this thread and sets readThread to
                        // null, so a later open() creates a fresh thread.
                        close();
                        if (statusListener != null) {
                            statusListener.onStatusChanged(ConnectionStatus.DISCONNECTED);
                        }
                        return;
                    }
                }


            }
            LogUtility_qcom.myLogDebug(tag, "ReadThread end...");
        }
    }
}
