/*
 * Wraps a SocketTcp connection as an ISendData: connect() starts a ReceiveThread that feeds every
 * received chunk into a UrAxDataHandle, and sendAndReceive() writes a frame and waits there for
 * the matching reply. The status field changes only in setStatus(), which SocketTcp's own status
 * callback calls; a change to DISCONNECTED stops the receive thread before the external listener
 * is told. The receive loop runs only while status is CONNECTED, and when a CheckConnectState is
 * set it sends keepalives after silence and closes the socket after 20 s without data outside an
 * inventory.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.deviceapi.interfaces.ISendData;
import com.rscja.team.qcom.datahandle.DataHandleBase.CmdInfo;
import com.rscja.team.qcom.datahandle.UrAxDataHandle;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketManageR7 implements ISendData {
    public boolean debug = LogUtility_qcom.isDebug();
    /**
     * Starts as DISCONNECTED and changes only through setStatus(); sendAndReceive() and the
     * receive loop both read it.
     */
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private String tag = "";
    private SocketTcp socketTcp = new SocketTcp();
    private ReceiveThread receiveThread = null;
    /**
     * The receive thread adds raw bytes here; sendAndReceive() and getResponse() take parsed
     * CmdInfo entries out.
     */
    public  UrAxDataHandle responseQueue = new UrAxDataHandle();
    private ExecutorService executor = Executors.newFixedThreadPool(20);
    private CheckConnectState checkState = null;
    private IConnectionStatusChangedListener listener = null;


    public SocketManageR7() {
        StringBuilder localStringBuilder = new StringBuilder(String.valueOf(StringUtility.TAG_PREFIX));
        localStringBuilder.append("SocketManageR7");
        this.tag = localStringBuilder.toString();
        // Routes the socket's connection events into setStatus() so status and the receive thread
        // follow the socket.
        socketTcp.setStatusListener(new IConnectionStatusChangedListener() {
            @Override
            public void onStatusChanged(ConnectionStatus status) {
                setStatus(status);
            }
        });
    }

    /**
     * The old thread is only signalled, not joined; clearing the field lets startReceiveThread()
     * create a new one.
     */
    private void stopReceiveThread() {
        if (receiveThread != null) {
            receiveThread.stopThread();
            receiveThread = null;
        }
    }

    private void startReceiveThread() {
        if (receiveThread == null) {
            receiveThread = new ReceiveThread();
            receiveThread.start();
        }
    }

    public void setStatusListener(IConnectionStatusChangedListener listener) {
        this.listener = listener;
    }

    public void setCheckConnectState(CheckConnectState checkState) {
        this.checkState = checkState;
    }


    public ConnectionStatus getStatus() {
        return status;
    }

    /**
     * The receive thread is started only on a successful connect, and an existing thread is kept
     * rather than replaced.
     */
    public boolean connect(String host, int port) {
        boolean connected = socketTcp.connect(host, port);
        if (connected) {
            startReceiveThread();
        }
        return connected;
    }

    public boolean close2() {
        LogUtility_qcom.myLogDebug(tag, "SocketManageR7 close()");
        // The thread is stopped before the socket is closed so it does not keep reading a closing
        // socket.
        stopReceiveThread();
        return socketTcp.close();
    }

    public CmdInfo sendAndReceiveDefault(byte[] paramArrayOfByte) {
        // Uses a 2000 ms reply timeout.
        return sendAndReceive(paramArrayOfByte, 2000);
    }

    @Override
    public CmdInfo sendAndReceive(byte[] data, int timeout) {
        LogUtility_qcom.myLogDebug(tag, "sendAndreceive()");
        // Only DISCONNECTED is rejected; any other status goes on to send.
        if (status == ConnectionStatus.DISCONNECTED) return null;
        boolean bool = sendData(data);
        if (bool) {
            // The reply key is the unsigned byte at index 4 plus one: data[4] = 0x10 waits for
            // 0x11, and 0xFF waits for 256. data must hold at least five bytes.
            CmdInfo localCmdInfo = this.responseQueue.waitCmdInfo(1 + (0xFF & data[4]), timeout);
            if (localCmdInfo != null) return localCmdInfo;
            // After a timed-out wait it pauses 10 ms before returning null.
            SystemClock.sleep(10L);
        }
        return null;
    }

    @Override
    public boolean send(byte[] data) {
        return sendData(data);
    }

    public void clearResponses() {
        responseQueue.clear();
    }

    public CmdInfo getResponse() {
        return responseQueue.pollCmdInfo();
    }

    public boolean sendData(byte[] data) {
        return socketTcp.send(data);
    }

    public void setStatus(ConnectionStatus newStatus) {
        // A repeated status is ignored, so the listener fires once per real change.
        if (newStatus == this.status) return;
        LogUtility_qcom.myLogDebug(tag, "更新连接状态，status=" + newStatus);
        this.status = newStatus;
        if (newStatus == ConnectionStatus.DISCONNECTED) {
            stopReceiveThread();
        }
        if (this.listener != null) {
            this.listener.onStatusChanged(newStatus);
        }
    }

    /**
     * Supplied by the caller; the receive thread asks it for the heartbeat frame and whether an
     * inventory is running.
     */
    public interface CheckConnectState {

        byte[] heartBeatData();

        boolean isInventorying();

    }

    private class ReceiveThread extends Thread {
        boolean stopped = false;
        Object lock = new Object();

        private ReceiveThread() {
        }

        public void run() {
            int totalSize = 0;
            // Clears old responses when the thread starts so a reply left from before cannot match
            // a new request.
            responseQueue.clear();
            long lastDataTime = SystemClock.elapsedRealtime();
            long lastHeartbeatTime = SystemClock.elapsedRealtime();
            while ((!this.stopped) && (status == ConnectionStatus.CONNECTED)) {
                byte[] buffer = socketTcp.receive();
                if ((buffer == null) || (buffer.length <= 0)) {
                    if (SocketManageR7.this.checkState != null) {
                        // Outside an inventory, 20 s with no data closes the socket and ends the
                        // thread; the thread does not set status itself.
                        if ((!SocketManageR7.this.checkState.isInventorying()) && (SystemClock.elapsedRealtime() - lastDataTime > 20000L)) {
                            LogUtility_qcom.myLogDebug(tag, "ReceiveRunnable 20秒没有数据返回断开连接.");
                            socketTcp.close();
                            return;
                        }
                        // Example: with data last at t=0, the first keepalive goes out once both
                        // gaps pass, at t≈5001; further ones need more than 3000 ms since the
                        // last, so t≈8002, and so on.
                        if ((SystemClock.elapsedRealtime() - lastDataTime > 5000L) && (SystemClock.elapsedRealtime() - lastHeartbeatTime > 3000L)) {
                            lastHeartbeatTime = SystemClock.elapsedRealtime();
                            if (SocketManageR7.this.checkState.isInventorying()) {
                                // During an inventory only a single zero byte is written instead
                                // of the heartbeat frame.
                                byte[] byteArrayOfByte = new byte[1];
                                byteArrayOfByte[0] = 0;
                                socketTcp.write(byteArrayOfByte);
                            } else {
                                byte[] byteArrayOfByte = SocketManageR7.this.checkState.heartBeatData();
                                socketTcp.write(byteArrayOfByte);
                            }
                        }
                    }
                    try {
                        synchronized (this.lock) {
                            // Empty polls are spaced by 50 ms, cut short when stopThread()
                            // notifies the lock.
                            this.lock.wait(50L);
                        }
                    } catch (InterruptedException localInterruptedException) {
                    }
                } else {
                    // Any data resets both timers, so no keepalive or timeout happens while
                    // traffic flows.
                    lastDataTime = SystemClock.elapsedRealtime();
                    lastHeartbeatTime = SystemClock.elapsedRealtime();
                    responseQueue.addData(buffer);
                    // Running total since the thread started, used only in the log line.
                    totalSize += buffer.length;
                    LogUtility_qcom.myLogDebug(tag, "ReceiveRunnable socketTcp.receive size=" + totalSize);
                }
            }
            LogUtility_qcom.myLogDebug(tag, "-----------------ReceiveRunnable  end------------------");
        }

        public void stopThread() {
            this.stopped = true;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }
}
