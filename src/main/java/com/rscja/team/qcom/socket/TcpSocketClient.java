/*
 * Wraps one TCP connection to an IPv4 address written in dotted form, and reports CONNECTING,
 * CONNECTED and DISCONNECTED to an optional listener. connect stores the address and port so that
 * connectToStoredAddress can reuse them, opens the socket with a 5 second connect timeout and
 * keeps its two streams. send and receive then use those streams under the object lock, and an
 * IOException in either one calls close. The OnThread and WithTimeout variants submit send or
 * receive to a thread pool and block until it finishes. close shuts that pool down, and the next
 * connect creates a new one.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TcpSocketClient extends BaseTransport {
    public String logTag = StringUtility.TAG_PREFIX + "SocketTcpIp";

    public String ipAddress;
    public int port = 0;
    public Socket socket = null;
    public OutputStream outputStream;
    public InputStream inputStream;
    /**
     * close shuts this pool down and connect replaces it, so the thread-based methods keep working
     * after a reconnect.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(50);
    public IConnectionStatusChangedListener statusListener = null;
    /**
     * receive reuses this buffer on every call, so one read returns at most 4096 bytes. It returns
     * a trimmed copy, so callers never see the buffer itself.
     */
    public byte[] receiveBuffer = new byte[4096];

    public void setStatusListener(IConnectionStatusChangedListener listener) {
        statusListener = listener;
    }

    /**
     * Reuses the address and port from the last connect call. With no stored address it returns
     * false and notifies no status change.
     */
    public boolean connectToStoredAddress() {
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(logTag, "connect()");
        }
        if (ipAddress != null && !ipAddress.isEmpty()) {
            return connect(ipAddress, port);
        } else {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag, "connect()  ipString==null ");
            }
        }

        return false;

    }

    @Override
    public synchronized boolean connect(String ipString, int port) {
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(logTag, "connect( " + ipString + "," + port + ")");
        }
        ipAddress = ipString;
        this.port = port;
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(50);
        }

        notifyStatusChanged(ConnectionStatus.CONNECTING);
        if (socket == null) {
            try {
                String[] ipArray = ipString.split("\\.");
                byte ip1 = (byte) Integer.parseInt(ipArray[0]);
                byte ip2 = (byte) Integer.parseInt(ipArray[1]);
                byte ip3 = (byte) Integer.parseInt(ipArray[2]);
                byte ip4 = (byte) Integer.parseInt(ipArray[3]);
                byte[] ipByteArray = new byte[]{ip1, ip2, ip3, ip4};
                InetAddress inetAddress = InetAddress.getByAddress(ipByteArray);
                InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, port);
                socket = new Socket();
                socket.connect(socketAddress, 5000);
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                // With a 500 ms read timeout, a blocking read on this socket gives up instead of
                // waiting forever. The connect attempt above is bounded to 5000 ms.
                socket.setSoTimeout(500);


            } catch (UnknownHostException e) {
                LogUtility_qcom.myLogErr(logTag, "connect() ex: UnknownHostException");
                socket = null;
                notifyStatusChanged(ConnectionStatus.DISCONNECTED);
                return false;
            } catch (IOException e1) {
                LogUtility_qcom.myLogErr(logTag, "connect() IOException ex: " + e1.toString());
                socket = null;
                notifyStatusChanged(ConnectionStatus.DISCONNECTED);
                return false;
            } catch (Exception e1) {
                LogUtility_qcom.myLogErr(logTag, "connect() Exception ex: " + e1.toString());
                socket = null;
                notifyStatusChanged(ConnectionStatus.DISCONNECTED);
                return false;
            }
        } else {
            // A socket already exists here. If it is connected, the new address is not used, yet
            // the method still reports CONNECTED and returns true.
            try {
                String[] ipArray = ipString.split("\\.");
                byte ip1 = (byte) Integer.parseInt(ipArray[0]);
                byte ip2 = (byte) Integer.parseInt(ipArray[1]);
                byte ip3 = (byte) Integer.parseInt(ipArray[2]);
                byte ip4 = (byte) Integer.parseInt(ipArray[3]);
                byte[] ipByteArray = new byte[]{ip1, ip2, ip3, ip4};
                InetAddress inetAddress = InetAddress.getByAddress(ipByteArray);
                InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, port);
                if (!socket.isConnected()) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag, "connect() .....");
                    }
                    socket.connect(socketAddress, 5000);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                } else {
                    LogUtility_qcom.myLogErr(logTag, "connect() already connected");
                }

            } catch (Exception e) {
                LogUtility_qcom.myLogErr(logTag, "connect()2 ex: IOException");
                socket = null;
                notifyStatusChanged(ConnectionStatus.DISCONNECTED);
                return false;
            }
        }

        // Both the fresh-connect path and the already-connected path reach this line.
        notifyStatusChanged(ConnectionStatus.CONNECTED);

        LogUtility_qcom.myLogErr(logTag, "connect() true");
        return true;
    }

    /**
     * This method is synchronized, so the listener runs on the caller's thread while the object
     * lock is held.
     */
    public final synchronized void notifyStatusChanged(ConnectionStatus status) {
        LogUtility_qcom.myLogDebug(logTag, "connectionStatusChanged=" + statusListener + "   status=" + status);
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }


    @Override
    public synchronized boolean close() {

        if (socket != null) {

            try {
                if (socket.isConnected() && LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(logTag, "close() already connected");
                }
                if (socket.isConnected()) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag, "close()  socket.shutdownInput()");
                    }
                    socket.shutdownInput();
                }
            } catch (Exception e) {
                LogUtility_qcom.myLogErr(logTag, "close()  socket.shutdownInput() ex=" + e.toString());
            }

            try {
                if (socket.isConnected()) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag, "close()  socket.shutdownOutput()");
                    }
                    socket.shutdownOutput();
                }
            } catch (Exception e) {
                LogUtility_qcom.myLogErr(logTag, "close()  socket.shutdownOutput() ex=" + e.toString());
            }

            try {
                LogUtility_qcom.myLogDebug(logTag, "close()");
                socket.close();
            } catch (Exception e) {
                LogUtility_qcom.myLogErr(logTag, "close()  ex=" + e.toString());
            }


        }
        LogUtility_qcom.myLogDebug(logTag, "close() 111");
        notifyStatusChanged(ConnectionStatus.DISCONNECTED);
        socket = null;
        LogUtility_qcom.myLogDebug(logTag, "close()222");
        executor.shutdown();
        return true;
    }


    @Override
    public synchronized boolean send(byte[] bytes) {
        if (isSocketConnected() && outputStream != null && bytes != null) {
            try {
                int length = bytes.length;
                if (length > 0) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag, "send() data=" + StringUtility.bytesHexString(bytes, bytes.length));
                    }
                    outputStream.write(bytes);
                    return true;
                }
            } catch (IOException e) {
                LogUtility_qcom.myLogErr(logTag, "send() IOException = " + e.getMessage() + ",  " + e.toString());
                close();
            }
        }
        LogUtility_qcom.myLogErr(logTag, "send() false");
       return false;
    }

    @Override
    public boolean sendOnThread(byte[] data) {
        if (!isSocketConnected() || inputStream == null) {
            LogUtility_qcom.myLogErr(logTag, "receiveOnThread disConnect");
            return false;
        }
        try {
            Future<Boolean> f = executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return send(data);
                }
            });
            return f.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LogUtility_qcom.myLogErr(logTag, "sendOnThread() interrupted");
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(logTag, "sendOnThread() ex=" + e.toString());
        }
        return false;
    }

    @Override
    public byte[] receiveOnThread() {
        if (!isSocketConnected() || inputStream == null) {
            LogUtility_qcom.myLogErr(logTag, "receiveOnThread disConnect");
            return null;
        }
        try {
            Future<byte[]> f = executor.submit(new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    return receive();
                }
            });
            return f.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LogUtility_qcom.myLogErr(logTag, "receiveOnThread() interrupted");
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(logTag, "receiveOnThread() ex=" + e.toString());
        }
        return null;
    }

    @Override
    public byte[] receiveWithTimeout(int timeout) {
        if (!isSocketConnected() || inputStream == null) {
            LogUtility_qcom.myLogErr(logTag, "receiveOnThread disConnect");
            return null;
        }
        try {
            Future<byte[]> f = executor.submit(new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    long startTime = SystemClock.uptimeMillis();

                    while (SystemClock.uptimeMillis() - startTime < timeout) {
                        byte[] data = receive();
                        if (null != data) {
                            return data;
                        }

                        SystemClock.sleep(5);
                    }

                    return null;
                }
            });
            return f.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LogUtility_qcom.myLogErr(logTag, "receiveWithTimeout() interrupted");
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(logTag, "receiveWithTimeout() ex=" + e.toString());
        }
        return null;
    }

    @Override
    public synchronized byte[] receive() {

        if (!isSocketConnected() || inputStream == null) {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag, "receive()  isConnected()=" + isSocketConnected());
            }
            return null;
        }

        try {
            if (inputStream.available() > 0) {
                // Clearing the buffer does not change the result, because Arrays.copyOf keeps only
                // the first length bytes.
                for (int i = 0; i < receiveBuffer.length; i++) {
                    receiveBuffer[i] = 0;
                }
                int length = inputStream.read(receiveBuffer);
                if (length > 0) {
                    byte[] redata = Arrays.copyOf(receiveBuffer, length);
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag, "receive() data=" + StringUtility.bytesHexString(redata, redata.length));
                    }
                    return redata;
                }

            }
        } catch (IOException e) {
            LogUtility_qcom.myLogErr(logTag, "receive() IOException =" + e.toString());
            close();
        }

        return null;
    }

    /**
     * Socket.isConnected only shows that a connect completed. A peer that hangs up is noticed only
     * when a read or write throws, and close then sets socket to null.
     */
    public final boolean isSocketConnected() {
        return socket != null && socket.isConnected();
    }


}
