/*
 * Runs a TCP link to a UHF reader. connect starts a ReceiveThread that polls the socket and feeds
 * each chunk into a UhfUrAxDataHandle, while sendAndReceive writes a command and waits on that
 * handler for the matching reply. The socket's status listener drives updateStatus, which stops
 * the thread on disconnect and passes the change to the outside listener. When a CheckConnectState
 * is set, the thread also sends keep-alive data after idle periods and closes the socket after
 * long silence outside inventory.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.StringConcat;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.deviceapi.interfaces.ISendData;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.uhfhandler.UhfUrAxDataHandle;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketManageR7 implements ISendData {
    public boolean debug = LogUtility_qcom.isDebug();
    public ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    public String tag = StringConcat.concat(new StringBuilder(), StringUtility.TAG_PREFIX,"SocketManageR7");
    public TcpSocketClient tcpSocket = new TcpSocketClient();
    public ReceiveThread receiveThread = null;
    public UhfUrAxDataHandle uhfHandler = new UhfUrAxDataHandle();
    public ExecutorService executor = Executors.newFixedThreadPool(20);
    public CheckConnectState checkConnectState = null;
    public IConnectionStatusChangedListener statusListener = null;

    /**
     * Supplied by the caller to drive keep-alives: isInventorying chooses between a single zero
     * byte and heartBeatData, and while it returns true the idle disconnect is skipped.
     */
    public interface CheckConnectState{
        //是否盘点中
        boolean isInventorying();
        byte[] heartBeatData();
    }

    /**
     * Socket status changes are routed through updateStatus, so the receive thread and
     * statusListener both react to them.
     */
    public SocketManageR7() {
        tcpSocket.setStatusListener(new IConnectionStatusChangedListener() {
            @Override
            public void onStatusChanged(ConnectionStatus status) {
                SocketManageR7.this.updateStatus(status);
            }
        });
    }

    public void setStatusListener(IConnectionStatusChangedListener listener){
        statusListener = listener;
    }

    public void setCheckConnectState(CheckConnectState state){
        checkConnectState = state;
    }

    public ConnectionStatus getStatus() {
        return status;
    }

    /**
     * The receive thread starts only after a successful connect; a second connect leaves an
     * existing thread running.
     */
    public boolean connect(String address, int port) {
        boolean isOk = tcpSocket.connect(address, port);
        if (isOk) {
            // 开启数据接收线程
            startReceiveThread();
        }
        return isOk;
    }

    /**
     * Stops the receive thread before closing the socket, and always reports true.
     */
    public boolean close2() {
        LogUtility_qcom.myLogDebug(tag, "SocketManageR7 close()");
        // 停止接收线程
        stopReceiveThread();
        tcpSocket.close();
        return true;
    }

    public UhfDataHandleBase.CmdInfo sendAndReceive2(byte[] data) {
        return sendAndReceive(data, 2000);
    }

    @Override
    public UhfDataHandleBase.CmdInfo sendAndReceive(byte[] data, int timeout) {
        LogUtility_qcom.myLogDebug(tag, "sendAndreceive()");
        // Nothing is sent while disconnected, and null is returned; null also comes back when the
        // send fails or no reply arrives within timeout ms.
        if (status == ConnectionStatus.DISCONNECTED) return null;
        boolean isOK = sendBytes(data);
        UhfDataHandleBase.CmdInfo cmdInfo = null;
        if (isOK) {
            // Byte 4 of the frame is read unsigned as the command, and the reply is expected to be
            // one higher, so a command of 0x10 waits for 0x11. The frame therefore needs at least
            // five bytes once it has been sent.
            int command = data[4] & 0xff;
            int replyCode = command + 1; // 响应命令为发送命令加1
            cmdInfo = uhfHandler.waitLatest(replyCode, timeout);
            if (cmdInfo == null) {
                SystemClock.sleep(10);
                return cmdInfo;
            }
        }
        return cmdInfo;
    }

    @Override
    public boolean send(byte[] data) {
        return sendBytes(data);
    }

    public void resetHandler() {
        uhfHandler.clearAll();
    }

    public UhfDataHandleBase.CmdInfo getLastResponse() {
        return uhfHandler.pollCmd();
    }

    public boolean sendBytes(byte[] data) {
        return tcpSocket.sendOnThread(data);
    }

    public void updateStatus(ConnectionStatus status) {
        // Repeated reports of the same status are ignored, so the listener hears only changes.
        if (status == this.status) return;
        LogUtility_qcom.myLogDebug(tag, "更新连接状态，status=" + status);
        this.status = status;
        if (status == ConnectionStatus.DISCONNECTED) {
            stopReceiveThread();
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }

    /**
     * Only sets the stop flag and wakes the thread; it does not wait for run to return.
     */
    public final void stopReceiveThread() {
        if (receiveThread != null) {
            receiveThread.stopReceiving();
            receiveThread = null;
        }
    }

    public final void startReceiveThread() {
        if (receiveThread == null) {
            receiveThread = new ReceiveThread();
            receiveThread.start();
        }
    }

    /**
     * Polls tcpSocket.receive in a loop until it is stopped or the status leaves CONNECTED.
     */
    public class ReceiveThread extends Thread {
        public boolean stopped = false;
        public Object lock = new Object();

        public ReceiveThread() {
        }

        @Override
        public void run() {
        // Clears replies left from an earlier session before new data arrives.
        uhfHandler.clearAll();
        long lastActivityTime = SystemClock.elapsedRealtime();
        long lastHeartBeatTime = SystemClock.elapsedRealtime();

        byte[] buffer;
        int totalLen = 0;
        while (!stopped && status == ConnectionStatus.CONNECTED) {
            buffer = tcpSocket.receive();
            if (buffer != null && buffer.length > 0) {
                lastActivityTime = SystemClock.elapsedRealtime();
                lastHeartBeatTime = SystemClock.elapsedRealtime();
                uhfHandler.receive(buffer);
                // 记录累计接收字节数
                totalLen += buffer.length;
                QcomLogUtil.log("ReceiveRunnable socketTcp.receive size=", totalLen, tag);
            } else {
                if (checkConnectState != null) { // 有心跳
                    // 20S没有数据返回 断开连接
                    if (!checkConnectState.isInventorying() && SystemClock.elapsedRealtime() - lastActivityTime > 20 * 1000) {
                        LogUtility_qcom.myLogDebug(tag, "ReceiveRunnable 20秒没有数据返回断开连接.");
                        tcpSocket.close();
                        return;
                    }
                    // Keep-alives start after 5 s of silence and repeat at most every 3 s. With
                    // the last data at 0 s, sends happen at about 5, 8 and 11 s, and so on until
                    // data returns or the 20 s close.
                    if (SystemClock.elapsedRealtime() - lastActivityTime > 5 * 1000 && SystemClock.elapsedRealtime() - lastHeartBeatTime > 3 * 1000) {
                        lastHeartBeatTime = SystemClock.elapsedRealtime();
                        if (checkConnectState.isInventorying()) {
                            // 盘点过程中发送单个 0 数据
                            tcpSocket.send(new byte[]{0});
                        } else {
                            // 发心跳包
                            byte[] heartBeatBuffer = checkConnectState.heartBeatData();
                            tcpSocket.send(heartBeatBuffer);
                        }
                    }
                }
                try {
                    synchronized (lock) {
                        // Waits 50 ms between empty polls. The notifyAll in stopReceiving cuts the
                        // wait short, and an interrupt is ignored.
                        lock.wait(50);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
        LogUtility_qcom.myLogDebug(tag, "-----------------ReceiveRunnable  end------------------");
        }

        public void stopReceiving() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

}
