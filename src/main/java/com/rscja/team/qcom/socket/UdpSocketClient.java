/*
 * Sends to one fixed peer and receives on a separate listening socket. connect() opens a
 * DatagramSocket aimed at one host and port and sets connected, and send() writes each byte array
 * as one datagram through that socket. receive() does not use that socket: each call binds its own
 * socket to port 8888. close() closes the send socket and clears the flag. The thread and timeout
 * variants return fixed values without any I/O.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * connect() creates socket connected to the given address and port, and send() sends to it.
 * receive() listens on port 8888 and returns the first datagram that comes.
 */
public class UdpSocketClient extends BaseTransport {
    public String logTag = "SocketUdpClient";

    public DatagramSocket socket = null;
    /**
     * Set only by a successful connect() and cleared only by close(); while it is true, connect()
     * ignores its arguments.
     */
    public boolean connected = false;
    public byte[] sendBuffer =new byte[1024*2];
    public byte[] receiveBuffer = new byte[1024*2];
    public DatagramPacket receivePacket = null;
    public DatagramPacket  sendPacket = null;



    @Override
    public boolean connect(String ipString, int port) {
        LogUtility_qcom.myLogDebug(logTag, "connect ipString=" + ipString + "  port=" + port);
        // Once connected, a call with a different address still returns true and keeps the old
        // peer.
        if(connected){
            LogUtility_qcom.myLogDebug(logTag, "connect isConnect=true");
            return true;
        }
        try {
            socket = new DatagramSocket();
            // Connecting a DatagramSocket only fixes the peer address and sends nothing, so
            // success does not show that the host is reachable.
            socket.connect(new InetSocketAddress(ipString, port));
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(logTag, "connect() ex: " + e.toString());
            // Clearing the socket makes send() return false after a failed connect.
            socket = null;
            return false;
        }
        connected = true;
        LogUtility_qcom.myLogDebug(logTag, "connect ok");
        return  connected;
    }

    @Override
    public boolean close() {
        // With no socket, the call returns false but still clears connected.
        if(socket == null){
            connected = false;
            return false;
        }
        socket.close();
        connected = false;
        return true;
    }

    @Override
    public boolean sendOnThread(byte[] data) {
        // Always returns false.
        return false;
    }

    @Override
    public byte[] receiveOnThread() {
        // Returns an empty array, not null.
        return new byte[0];
    }

    @Override
    public byte[] receiveWithTimeout(int timeout) {
        // Like receiveOnThread, this reads nothing and does not use timeout.
        return new byte[0];
    }

    @Override
    public byte[]  receive() {

        LogUtility_qcom.myLogDebug(logTag,"receive 000000000000000000000000000000000000000000");
        try {
            //创建DatagramSocket对象（接收者），同时需要指定端口号
            DatagramSocket listenSocket = new DatagramSocket(8888);
            // Each try waits up to 5000 ms. A timeout is caught inside the loop and followed by a
            // 10 ms sleep, so with no traffic the call can block for up to 10000 tries of about
            // 5.01 s each.
            listenSocket.setSoTimeout(5000);
            //创建DatagramPacket对象
            byte[] buf=new byte[1024];
            LogUtility_qcom.myLogDebug(logTag,"receive 4544545445");
            DatagramPacket packet=new DatagramPacket(buf, buf.length);
//循环监听UDP端口
            for(int i=0;i<10000;i++){
                try {
                    LogUtility_qcom.myLogDebug(logTag,"wqwqw222222222222222222");
                    listenSocket.receive(packet);
                    LogUtility_qcom.myLogDebug(logTag,"wqwqw222222222222222222 end");
                    //getLength()是缓冲区里有效数据的长度
                    String str = new String(buf, 0, packet.getLength());
                    LogUtility_qcom.myLogDebug(logTag,"收到服务端发来的数据：" + str + "     packet2.getLength()=" + packet.getLength());
                    listenSocket.close();
                    // The copy trims the 1024-byte buffer to the datagram's length: a 12-byte
                    // datagram yields a 12-byte array.
                    return Arrays.copyOf(buf, packet.getLength());
                }catch (Exception e){
                    Log.e(logTag,"ex："+e.toString());
                }

                SystemClock.sleep(10);
            }
//循环结束关闭socket
            listenSocket.close();

        }catch (Exception ex){
            LogUtility_qcom.myLogDebug(logTag,"000000000000000000  ex="+ex.toString());
        }

        return null;
    }

    @Override
    public boolean send(byte[] data) {

        // Sends data to the connected address and returns false when there is no socket or an
        // IOException occurs.
        if(socket == null){
            return false;
        }
        try {
            // The packet carries no address, so it goes to the peer fixed by connect().
            sendPacket = new DatagramPacket(data, data.length);
            socket.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
