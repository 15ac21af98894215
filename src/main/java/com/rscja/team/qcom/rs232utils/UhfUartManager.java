/*
 * Owns one serial channel to the UHF module: open gets a descriptor from the hardware layer and
 * starts a single background ReadThread. That thread polls receive and passes each non-empty chunk
 * to the GPIO data handler. It can also send a heartbeat command about once a second, and it can
 * close the channel and report DISCONNECTED after a stretch with no incoming data. sendData,
 * close, isOpen and the thread's receive call all lock this manager, so a close never runs in the
 * middle of one of them. The opened flag pauses reading without closing the port.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.HardwareInterface_qcom;
import com.rscja.team.qcom.uhfhandler.UhfGpioDataHandler;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.lang.reflect.Method;

public class UhfUartManager {

    public String tag = "DeviceAPI_UhfUartManage_qcom";
    /**
     * While false, the read thread idles in 100 ms waits and keeps resetting lastDataTime, so a
     * pause can't trigger the no-data timeout.
     */
    public boolean opened = false;
    /**
     * Volatile because the read thread and callers both read it; -1 marks the channel as closed.
     */
    public volatile int fd;
    public HardwareInterface_qcom hardware;
    public UhfGpioDataHandler handler;
    public Rs232Command heartbeat;// 心跳检测
    public int baudRate;// 波特率
    public String devicePath;
    public boolean keepAlive = false;// 是否保持心跳
    /**
     * The no-data limit checked against it is timeoutMs, read by the read thread.
     */
    public boolean disconnectOnTimeout = false;// 十秒钟没有数据返回, 断开连接

    public ReadThread readThread = null;// 读数据线程
    public int timeoutMs = 10 * 1000;
    public int retryCount = 0;

    public IConnectionStatusChangedListener statusListener = null;

    public void setStatusListener(IConnectionStatusChangedListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * @param devicePath
     * @param baudRate
     */
    public UhfUartManager(String devicePath, int baudRate) {
        hardware = HardwareInterface_qcom.getInstance();
        handler = new UhfGpioDataHandler();
        heartbeat = new Rs232Command();
        this.devicePath = devicePath;
        this.baudRate = baudRate;
        // Reading is enabled from construction on, but nothing is read until open succeeds and
        // starts the thread.
        opened = true;
    }

    /**
     * 打开通道
     * @return
     */
    public synchronized boolean open() {
        retryCount = 0;

        try {
            // The model property is read through reflection on android.os.SystemProperties; any
            // failure in this block is ignored and the port is opened anyway.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method mtd = cls.getDeclaredMethod("get", new Class[]{String.class});
            String val = (String)mtd.invoke(null, new Object[]{"ro.cw.model"});
            Log.d(tag, "cw.model:"+val);

            if( val != null && val.isEmpty() == false ) {
                String model = DeviceConfiguration_qcom.getModel();
                // On A4 or A8 models the A4232 function is initialised at 115200, held for 100 ms
                // and then freed before the port is opened.
                if (model != null && (model.contains("A4") || model.contains("A8"))) {
                    Log.d(tag, "hardwareInterface.init");
                    hardware.init(HardwareInterface_qcom.FunctionEnum.A4232, 115200);
                    Thread.sleep(100);
                    hardware.free(HardwareInterface_qcom.FunctionEnum.A4232);
                }
            }
        } catch (Exception ex) {

        }

        // A negative descriptor means failure; in that case no read thread is started.
        fd = hardware.openSerail(devicePath, baudRate);
        if (fd < 0) {
            return false;
        }

        // A second open reuses the running thread instead of starting another one.
        if (readThread == null) {
            readThread = new ReadThread();
            readThread.start();
        }
        return true;

    }

    /**
     * 关闭通道
     *
     * @return
     */
    public synchronized boolean close() {
        LogUtility_qcom.myLogDebug(tag, "open uart_fd=" + fd);

        // fd is set to -1 in the same locked section that stops the thread, so the thread's locked
        // check sees stopped before it can receive on a closed descriptor.
        if (fd >= 0) {
            hardware.closeSerail(fd);
        }
        fd = -1;

        if (readThread != null) {
            readThread.stopReading();
            readThread = null;
        }

        //等待50ms,此处目的是为了让读写线程退出
        SystemClock.sleep(50);
        // The 50 ms sleep above gives the read thread time to leave its loop before close returns.
        return true;
    }

    public synchronized boolean sendData(byte[] data) {
        boolean result = false;
        // Returns false for null or empty data, and also when the port is closed.
        if ( data == null || data.length <=0 ) {
            return result;
        }

        LogUtility_qcom.myLogDebug(tag, "sendData uart_fd=" + fd);
        LogUtility_qcom.myLogDebug(tag, "sendData data=" + StringUtility.bytes2HexString(data));
        if(fd>=0) {
            result = hardware.send(fd, data);
            LogUtility_qcom.myLogDebug(tag, "sendData reuslt=" + result);
        }
        return result;
    }

    public byte[] receiveData() {
        byte[] msg = null;
        // Returns null when closed; any receive exception is printed and followed by a 100 ms
        // pause before null is returned.
        if (fd == -1) return msg;

        try {
            msg = hardware.receive(fd);

        } catch (Exception ex) {
            System.out.println("receive ex=" + ex.toString());

            try {
                Thread.sleep(100);
            } catch (InterruptedException ex1) {
            }
            msg = null;
        }

        return msg;
    }

    public synchronized boolean isOpen() {
        // Checks only the descriptor, not the opened flag.
        if (fd >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public void drain() {
        if (fd == -1) return;

        byte[] msg;
        // Reads and discards data about 20 times at 100 ms intervals, roughly two seconds in all,
        // printing only the chunk sizes.
        for (int i = 0; i < 20; i++) {
            msg = hardware.receive(fd);
            if (msg != null) {
                System.out.println("data=" + msg.length);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex1) {
            }
        }

    }

    public UhfGpioDataHandler getHandler() {
        return handler;
    }

    /**
     * 读取数据
     */
    public class ReadThread extends Thread {
        public volatile boolean stopped = false;
        public final int pollIntervalMs = 1 * 1000;
        public Object wait = new Object();
        /**
         * Both timers start at construction time, so the first heartbeat goes out only after more
         * than one second has passed.
         */
        public long now = SystemClock.elapsedRealtime();
        public long lastDataTime = now;// 上一次数据返回时间
        public long lastKeepAlive = now;// 上一次发送心跳时间

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(tag, "ReadThread begin...");

            byte[] buffer = null;
            while (!stopped) {//死循环开始

                //判断连接开发过程,需要在read之前处理
                now = SystemClock.elapsedRealtime();
                // This check comes before the read so that a paused channel neither reads nor
                // counts toward the timeout.
                if (!opened) {
                    lastDataTime = now;
                    synchronized (wait) {
                        try {
                            wait.wait(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    continue;
                }

                // Locking the manager serializes this receive with sendData and close.
                synchronized (UhfUartManager.this) {
                    if (stopped) break;
                    buffer = hardware.receive(fd);
                }
                // Only non-empty reads refresh lastDataTime; when nothing arrives, a 1 ms wait
                // stops the loop from spinning the CPU.
                if(buffer != null && buffer.length > 0) {
                    if(LogUtility_qcom.isDebug()) {
                        String nativeStr = StringUtility.bytes2HexString(buffer);
                        LogUtility_qcom.myLogDebug(tag, "receive data=" + nativeStr);
                    }
                    lastDataTime = now;
                    handler.receive(buffer);
                }else{
                    //没有数据接入时休眠,避免cpu繁忙
                    synchronized (wait){
                        try {
                            wait.wait(1);
                        } catch (InterruptedException e2) {
                        }
                    }
                }

                // 如果时间溢出则赋值
                if (now - lastKeepAlive < 0) {
                    // If now is earlier than lastKeepAlive, both timers restart from now instead
                    // of waiting on a negative gap.
                    lastKeepAlive = now;
                    lastDataTime = now;
                }
                //当lastDataTime超过10s之后, 说明可能已经断开连接
                //至少等待1s钟才检测心跳
                if (keepAlive && (now - lastKeepAlive) > pollIntervalMs) {
                    // The heartbeat goes through sendData, so it takes the manager lock and is
                    // skipped when fd is negative.
                    sendData(heartbeat.getAntWorkTimeSendData2());
                    lastKeepAlive = now;

                }

                if (disconnectOnTimeout && (now - lastDataTime) > timeoutMs) {
                    System.out.println("10秒钟没有数据返回,断开连接");
                    // Runs on the read thread: close stops this thread, clears readThread and
                    // closes the port, and the return afterwards ends run without reaching the end
                    // log.
                    stopReading();
                    close();
                    if (statusListener != null) {
                        statusListener.onStatusChanged(ConnectionStatus.DISCONNECTED);
                    }
                    return;
                }

            }//end while
            LogUtility_qcom.myLogDebug(tag, "ReadThread end...");
        }

        public void stopReading() {
            stopped = true;

            synchronized (wait) {
                wait.notifyAll();
            }
        }

    }//end class ReadThread extends Thread{


}
