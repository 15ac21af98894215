/*
 * Owns one serial-port link to a reader. open() opens the configured port and starts a background
 * ReadThread, which passes every received chunk to a shared ResponseHandler, while sendData()
 * writes commands on the caller's thread. setPortConfig must be called before open(), or open()
 * returns false. When a CheckConnectState is set, the read thread also watches for silence: it
 * sends keep-alive bytes and closes the link after a long idle period. close() stops the thread
 * and reports DISCONNECTED to the listener on a separate thread.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.datahandle.ResponseHandler;
import com.rscja.team.qcom.serialportapi.SerialPortManager;
import com.rscja.team.qcom.socket.SocketManageUR4;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

/**
 * Manages the serial (UART) connection to a UR4 UHF reader.
 */
public class UhfUartUR4Manage_qcom {

    private String logTag = UhfUartUR4Manage_qcom.class.getSimpleName();
    private boolean initialized = false;

    private ReadThread readThread = null;

    private SerialPortManager serialPort = SerialPortManager.getInstance();

    private ResponseHandler responseHandler = new ResponseHandler();

    protected Rs232Command commandSet = new Rs232Command();

    private String portName;
    private int baudRate;
    private boolean isOpen;
    /**
     * Idle time in milliseconds after which the read thread closes the link. This applies only
     * while no inventory is running.
     */
    private int noDataTimeoutMs = 20000;

    int retryCount = 0;

    private IConnectionStatusChangedListener connectionListener = null;

    public void setConnectionStatusListener(IConnectionStatusChangedListener listener) {
        this.connectionListener = listener;
    }
    public interface CheckConnectState {
        boolean isInventorying();
        byte[] heartBeatData();
    }

    /**
     * Supplies the inventory flag and heartbeat bytes to the read thread. While it is null, the
     * read thread never sends keep-alives and never times out.
     */
    private SocketManageUR4.CheckConnectState checkConnectState = null;

    public void setCheckConnectState(SocketManageUR4.CheckConnectState checkState){
        this.checkConnectState = checkState;
    }

    public void setPortConfig(String pName, int baud) {
        portName = pName;
        baudRate = baud;
    }

    /**
     * Returns false when no port name is set or the port fails to open. An existing read thread is
     * reused, so a second open() does not start another one. The method pauses 50 ms only after
     * starting a new thread.
     */
    public synchronized boolean open() {
        if (TextUtils.isEmpty(portName)) {
            return false;
        }
        retryCount = 0;
        isOpen = serialPort.open(portName, baudRate);
        if (!isOpen) {
            return false;
        }
        if (readThread == null) {
            readThread = new ReadThread();
            readThread.start();
            SystemClock.sleep(50);
        }
        return true;
    }

    /**
     * Returns false if already closed, so a repeat call does nothing. The port is closed before
     * the thread is told to stop. The listener runs on a new thread, so it does not hold this
     * object's lock; the read thread itself calls close() on timeout.
     */
    public synchronized boolean close() {
        LogUtility_qcom.myLogDebug(logTag, "close isOpen=" + isOpen);
        if (!isOpen) {
            return false;
        }

        serialPort.close();
        isOpen = false;

        if (readThread != null) {
            readThread.requestStop();
            readThread = null;
        }
        SystemClock.sleep(50);

        new Thread(new Runnable() {

            @Override
            public void run() {
                if(connectionListener!=null) {
                    connectionListener.onStatusChanged(ConnectionStatus.DISCONNECTED);
                }
            }
        }).start();

        return true;
    }

    /**
     * Synchronized with open() and close(), so a send never overlaps a close. Returns false when
     * the port is not open, otherwise the result of the port write.
     */
    public synchronized boolean sendData(byte[] bytes) {
        LogUtility_qcom.myLogDebug(logTag, "sendData isOpen=" + isOpen);
        if (!isOpen) {
            return false;
        }

        boolean reuslt = serialPort.send(bytes);
        LogUtility_qcom.myLogDebug(logTag, "sendData reuslt=" + reuslt);

        return reuslt;

    }

    /**
     * Reads one chunk directly from the port. Returns null when closed or after an exception, and
     * pauses 100 ms after an exception.
     */
    public byte[] receiveData() {
        if (!isOpen) {
            return null;
        }
        try {
            byte[] data = serialPort.receive();
            return data;
        } catch (Exception ex) {
            System.out.println("receive ex=" + ex.toString());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        return null;
    }

    public synchronized boolean isOpen() {
        return isOpen;
    }

    /**
     * Reads from the port until receive() returns null and discards what it reads, then clears the
     * response handler's state.
     */
    public void clearReceiveBuffer() {
        if (!isOpen) {
            return;
        }

        while (true) {
            byte[] data = serialPort.receive();
            if (data != null) {
                System.out.println("data=" + data.length);
            } else {
                break;
            }
        }

        responseHandler.clear();
    }

    /**
     * Polls the port in a loop until requestStop() is called or the idle timeout closes the link.
     */
    class ReadThread extends Thread {
        private Object lock = new Object();
        private boolean stopRequested = false;
        /**
         * Both timestamps start when the thread is created, so the idle time is counted from
         * open().
         */
        private long lastReceiveTime = SystemClock.elapsedRealtime();
        private long lastHeartbeatTime = SystemClock.elapsedRealtime();


        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "ReadThread begin...");
            byte[] data = null;

            while (!stopRequested) {
                data = serialPort.receive();
                if (data != null && data.length > 0) {
                    lastReceiveTime = SystemClock.elapsedRealtime();
                    responseHandler.handleData(data);
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag, "ReceiveRunnable RS232.receive="
                                + StringUtility.bytes2HexString(data));
                    }
                } else {
                    // No data: disconnect after the timeout when idle, otherwise send a keep-alive
                    if (checkConnectState != null) {
                        // Example: with no inventory running and 21000 ms since the last data,
                        // 21000 > 20000, so the thread closes the link and returns. During an
                        // inventory this branch never closes the link.
                        if (!checkConnectState.isInventorying()
                                && (SystemClock.elapsedRealtime() - lastReceiveTime) > noDataTimeoutMs) {
                            LogUtility_qcom.myLogDebug(logTag, "ReceiveRunnable "
                                    + (noDataTimeoutMs / 1000) + "秒没有数据返回断开连接.");
                            close();
                            return;
                        } else if ((SystemClock.elapsedRealtime() - lastReceiveTime) > 5000) {
                            if (SystemClock.elapsedRealtime() - lastHeartbeatTime > 3000) {
                                lastHeartbeatTime = SystemClock.elapsedRealtime();
                                if (checkConnectState.isInventorying()) {
                                    sendData(new byte[]{0x00});
                                } else {
                                    sendData(checkConnectState.heartBeatData());
                                }
                            }
                        }
                    }
                    try {
                        synchronized (lock) {
                            // Waits up to 10 ms between polls. requestStop() notifies this lock,
                            // so a waiting thread wakes at once.
                            lock.wait(10);
                        }
                    } catch (InterruptedException e) {}
                }
            }
            LogUtility_qcom.myLogDebug(logTag, "ReadThread end...");
        }

        /**
         * Sets the flag first, then wakes the thread, so the loop sees the flag on its next check
         * and exits.
         */
        public void requestStop() {
            stopRequested = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

}
