/*
 * Keeps a TCP link to a UR4 reader through SocketTcp. A ReceiveThread, started by connect(), hands
 * every received chunk to a ResponseHandler, and sendAndReceive() waits there for the reply whose
 * key comes from byte 4 of the sent frame. SocketTcp reports link changes to setStatus(). That
 * method records the new status, stops the thread on DISCONNECTED and then forwards the change to
 * the caller's listener. While connected and a CheckConnectState is set, the thread writes
 * keepalives after 5 s of silence. Outside an inventory it drops the socket after 20 s without
 * data.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.datahandle.DataHandleBase.CmdInfo;
import com.rscja.team.qcom.datahandle.ResponseHandler;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketManageUR4 {
    public boolean debug = LogUtility_qcom.isDebug();
    /**
     * Only setStatus() writes this; the receive loop stops as soon as it is no longer CONNECTED.
     */
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private String tag = "";
    private SocketTcp socketTcp = new SocketTcp();
    private ReceiveThread receiveThread = null;
    /**
     * Public response store shared between the receive thread, which adds bytes, and the request
     * methods, which take CmdInfo entries.
     */
    public ResponseHandler responseQueue = new ResponseHandler();
    private ExecutorService executor = Executors.newFixedThreadPool(20);
    private CheckConnectState checkState = null;
    private IConnectionStatusChangedListener listener = null;

    public SocketManageUR4() {
        StringBuilder localStringBuilder = new StringBuilder(String.valueOf(StringUtility.TAG_PREFIX));
        localStringBuilder.append("SocketManageUR4");
        this.tag = localStringBuilder.toString();
        // Without this callback status would never leave DISCONNECTED and sendAndReceive() would
        // always return null.
        socketTcp.setStatusListener(new IConnectionStatusChangedListener() {
            @Override
            public void onStatusChanged(ConnectionStatus status) {
                setStatus(status);
            }
        });
    }

    /**
     * Signals the thread and forgets it; it finishes its current pass on its own.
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

    public void setStatusListener(IConnectionStatusChangedListener paramIConnectionStatusChangedListener) {
        this.listener = paramIConnectionStatusChangedListener;
    }

    public void setCheckConnectState(CheckConnectState paramCheckConnectState) {
        this.checkState = paramCheckConnectState;
    }


    public ConnectionStatus getStatus() {
        return status;
    }

    /**
     * Starts the receive thread only when the socket connects; a thread that already exists is
     * left in place.
     */
    public boolean connect(String host, int port) {
        boolean connected = socketTcp.connect(host, port);
        if (connected) {
            startReceiveThread();
        }
        return connected;
    }

    public boolean close3() {
        LogUtility_qcom.myLogDebug(tag, "SocketManageUR4 close()");
        // Stopping the reader first keeps it from polling the socket while it closes.
        stopReceiveThread();
        return socketTcp.close();
    }

    public CmdInfo sendAndReceiveDefault(byte[] data) {
        // Same as sendAndReceive() with a 2000 ms timeout.
        return sendAndReceive(data, 2000);
    }

    public CmdInfo sendAndReceive(byte[] data, int timeout) {
        LogUtility_qcom.myLogDebug(tag, "sendAndreceive()");
        if (status == ConnectionStatus.DISCONNECTED) return null;
        boolean bool = this.sendData(data);
        if (bool) {
            // Key example: a frame with data[4] = 0x2A waits for key 0x2B; the mask makes 0x80
            // give 0x81 rather than a negative value. Frames shorter than five bytes cannot be
            // used here.
            CmdInfo localCmdInfo = this.responseQueue.waitCmdInfo(1 + (0xFF & data[4]), timeout);
            if (localCmdInfo != null) return localCmdInfo;
            // On a timeout it sleeps 10 ms and then returns null.
            SystemClock.sleep(10L);
        }
        return null;
    }


    public void clearResponses() {
        responseQueue.clear();
    }

    public CmdInfo getResponse() {
        return responseQueue.pollCmdInfo();
    }

    /**
     * Lets the caller supply the heartbeat frame and say whether an inventory is running, which
     * changes the keepalive and timeout rules.
     */
    public interface CheckConnectState {

        byte[] heartBeatData();

        boolean isInventorying();

    }

    public boolean sendData(byte[] paramArrayOfByte) {
        return socketTcp.send(paramArrayOfByte);
    }

    public void setStatus(ConnectionStatus paramConnectionStatus) {
        // Equal statuses are dropped, so no duplicate callbacks or repeated thread stops.
        if (paramConnectionStatus == this.status) return;
        LogUtility_qcom.myLogDebug(tag, "更新连接状态，status=" + paramConnectionStatus);
        this.status = paramConnectionStatus;
        if (paramConnectionStatus == ConnectionStatus.DISCONNECTED) {
            stopReceiveThread();
        }
        if (this.listener != null) {
            this.listener.onStatusChanged(paramConnectionStatus);
        }
    }

    private class ReceiveThread extends Thread {
        boolean stopped = false;
        Object lock = new Object();

        private ReceiveThread() {
        }

        public void run() {
            int totalSize = 0;
            // Starts each connection with an empty response store.
            responseQueue.clear();
            long lastDataTime = SystemClock.elapsedRealtime();
            long lastHeartbeatTime = SystemClock.elapsedRealtime();
            while ((!stopped) && (status == ConnectionStatus.CONNECTED)) {
                byte[] arrayOfByte = socketTcp.receive();
                if ((arrayOfByte == null) || (arrayOfByte.length <= 0)) {
                    if (checkState != null) {
                        // The 20 s silence limit applies only outside an inventory; when reached
                        // the socket is closed and the thread returns at once.
                        if ((!checkState.isInventorying()) && (SystemClock.elapsedRealtime() - lastDataTime > 20000L)) {
                            LogUtility_qcom.myLogDebug(tag, "ReceiveRunnable 20秒没有数据返回断开连接.");
                            socketTcp.close();
                            return;
                        }
                        // A keepalive needs more than 5000 ms since the last data and more than
                        // 3000 ms since the last keepalive, so during silence one goes out about
                        // every 3 s.
                        if ((SystemClock.elapsedRealtime() - lastDataTime > 5000L) && (SystemClock.elapsedRealtime() - lastHeartbeatTime > 3000L)) {
                            lastHeartbeatTime = SystemClock.elapsedRealtime();
                            if (checkState.isInventorying()) {
                                // During an inventory a one-byte zero write keeps the link busy in
                                // place of the heartbeat frame.
                                byte[] byteArrayOfByte = new byte[1];
                                byteArrayOfByte[0] = 0;
                                socketTcp.write(byteArrayOfByte);
                            } else {
                                byte[] byteArrayOfByte = checkState.heartBeatData();
                                socketTcp.write(byteArrayOfByte);
                            }
                        }
                    }
                    try {
                        synchronized (lock) {
                            // Sleeps up to 50 ms after an empty read; stopThread() wakes it early.
                            lock.wait(50L);
                        }
                    } catch (InterruptedException localInterruptedException) {
                    }
                } else {
                    // Incoming data counts as activity for both the silence limit and the
                    // keepalive timer.
                    lastDataTime = SystemClock.elapsedRealtime();
                    lastHeartbeatTime = SystemClock.elapsedRealtime();
                    responseQueue.addData(arrayOfByte);
                    totalSize += arrayOfByte.length;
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
