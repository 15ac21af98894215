/*
 * Owns one UART connection opened through HardwareInterface_qcom and a background ReadThread that
 * polls it. open stores the descriptor and starts the thread if none exists. The thread then calls
 * uartReceive again and again and passes each non-null chunk to a GpioParser, which callers reach
 * through getFrameParser. When autoQuery is set, the thread also sends the command from
 * getCmd20SendData whenever more than one second has passed since the last one. open, close, send
 * and the thread's receive all synchronize on this object, so a send or close waits until any
 * receive in progress returns.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.datahandle.GpioParser;
import com.rscja.team.qcom.deviceapi.HardwareInterface_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class UhfUartManager {

    private String tag = "UhfUartManage_qcom";
    /**
     * Volatile because the read thread, receive and flushInput read it outside the monitor; any
     * negative value counts as closed, and close sets -1.
     */
    private volatile int fd;
    private String portName;
    private int baudRate;
    private boolean readEnabled = false;//是否读取数据
    private boolean autoQuery = false;//是否扫描，true：自动扫描，false：手动发命令
    private boolean checkTimeout = false;//无数据回来关闭串口
    private ReadThread readThread = null;
    private HardwareInterface_qcom hardware = HardwareInterface_qcom.getInstance();

    private GpioParser parser = new GpioParser();
    protected Rs232ReaderCommands commandBuilder = new Rs232ReaderCommands();
    private int timeoutMs = 10 * 1000;
    int retries = 0;
    private IConnectionStatusChangedListener connectionListener = null;


    public UhfUartManager(String portName, int baudRate) {
        this.portName = portName;
        this.baudRate = baudRate;
        this.readEnabled = true;
    }

    public void setConnectionStatusListener(IConnectionStatusChangedListener listener) {
        connectionListener = listener;
    }

    public void setAutoQuery(boolean autoQuery) {
        this.autoQuery = autoQuery;
    }

    public void setReadEnabled(boolean readEnabled) {
        this.readEnabled = readEnabled;
    }

    /**
     * Returns false when the hardware call gives a negative descriptor. The read thread starts
     * only if none exists, so a second open without close keeps the running thread and only
     * replaces fd.
     */
    public synchronized boolean open() {
        retries = 0;
        fd = hardware.uartOpen(portName, baudRate);
        if (fd >= 0) {
            if (readThread == null) {
                readThread = new ReadThread();
                readThread.start();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets fd to -1 and stops the thread while holding the monitor. The thread rechecks stopped
     * under the same monitor, so it does not read again after close; the 50 ms sleep gives it time
     * to leave its wait.
     */
    public synchronized boolean close() {
        LogUtility_qcom.myLogDebug(tag, "open uart_fd=" + fd);
        if (fd >= 0) {
            hardware.uartClose(fd);
        }
        fd = -1;
        if (readThread != null) {
            readThread.requestStop();
            readThread = null;
        }
        SystemClock.sleep(50);
        return true;
    }

    public synchronized boolean send(byte[] data) {
        LogUtility_qcom.myLogDebug(tag, "sendData uart_fd=" + fd);
        if (fd >= 0) {
            boolean result = hardware.uartSend(fd, data);
            LogUtility_qcom.myLogDebug(tag, "sendData reuslt=" + result);
            return result;
        }
        return false;
    }

    /**
     * Unsynchronized one-shot read for callers; returns null when fd is -1, or after a 100 ms
     * pause if the hardware call throws.
     */
    public byte[] receive() {
        if (fd == -1)
            return null;
        try {
            return hardware.uartReceive(fd);
        } catch (Exception ex) {
            System.out.println("receive ex=" + ex.toString());
            try {
                Thread.sleep(100);
            } catch (InterruptedException localInterruptedException1) {
            }
        }
        return null;
    }

    public synchronized boolean isOpen() {
        if (fd >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads and discards incoming data 20 times with 100 ms pauses, about two seconds in all, and
     * logs only the length of each chunk.
     */
    public void flushInput() {
        if (fd == -1)
            return;
        for (int i = 0; i < 20; i++) {
            byte[] buffer = hardware.uartReceive(fd);
            if (buffer != null) {
                System.out.println("data=" + buffer.length);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException localInterruptedException) {
            }
        }
    }

    public GpioParser getFrameParser() {
        return parser;
    }

    class ReadThread extends Thread {
        /**
         * Monitor used only for the 100 ms idle waits, so requestStop can wake the thread early.
         */
        private Object lock = new Object();
        private volatile boolean stopped = false;
        private long currentTime;
        private long lastDataTime;
        private long lastQueryTime;
        final int pollIntervalMs = 1000;

        ReadThread() {
            currentTime = SystemClock.elapsedRealtime();
            lastDataTime = currentTime;
            lastQueryTime = currentTime;
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(tag, "ReadThread begin...");
            while (true) {
                if (stopped)
                    break;
                currentTime = SystemClock.elapsedRealtime();
                if (!readEnabled)
                {
                    // While reading is paused, lastDataTime keeps moving, so the pause does not
                    // count toward the no-data timeout.
                    lastDataTime = currentTime;
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException ex) {
                        }
                    }
                    continue;
                }
                byte[] buffer;
                synchronized (UhfUartManager.this) {
                    // Checked again under the manager's monitor because close may have run while
                    // this thread waited for it.
                    if (stopped) break;
                    buffer = hardware.uartReceive(fd);
                }

                if (buffer != null) {
                    LogUtility_qcom.myLogDebug(tag, "data.len=" + buffer.length);
                    lastDataTime = currentTime;
                    parser.appendData(buffer);
                } else {
                    LogUtility_qcom.myLogDebug(tag, "data.len=" + 0);
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException ex) {
                        }
                    }
                }
                // If the clock reads earlier than the last query time, both timestamps are reset
                // so the interval checks below never work with a negative difference.
                if (currentTime - lastQueryTime < 0) {
                    lastQueryTime = currentTime;
                    lastDataTime = currentTime;
                }

                //每1秒钟发送一次扫描指令
                if (autoQuery) {
                    // The gap must be more than 1000 ms; send takes the manager's monitor, which
                    // this thread does not hold at this point.
                    if (currentTime - lastQueryTime > pollIntervalMs) {

                        send(commandBuilder.getCmd20SendData());
                        lastQueryTime = currentTime;
                    }
                }

                if (checkTimeout) {
                    //10秒钟没有数据返回
                    if (currentTime - lastDataTime > timeoutMs) {
                        System.out.println("10秒钟没有数据返回,断开连接");
                        requestStop();
                        close();
                        if (connectionListener != null) {
                            connectionListener.onStatusChanged(ConnectionStatus.DISCONNECTED);
                        }
                        return;
                    }
                }
            }
            LogUtility_qcom.myLogDebug(tag, "ReadThread end...");
        }

        /**
         * notifyAll wakes only a thread waiting on lock; a blocking uartReceive is not
         * interrupted.
         */
        public void requestStop() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

}
