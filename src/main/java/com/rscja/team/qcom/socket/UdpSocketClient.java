package com.rscja.team.qcom.socket;

import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * connect() creates socket connected to the given address and port: send() sends to it and
 * receive() takes what comes from it.
 */
public class UdpSocketClient extends BaseTransport {
    public String logTag = "SocketUdpClient";

    public DatagramSocket socket = null;
    public boolean connected = false;
    public byte[] sendBuffer =new byte[1024*2];
    public byte[] receiveBuffer = new byte[1024*2];
    public DatagramPacket receivePacket = null;
    public DatagramPacket  sendPacket = null;



    @Override
    public boolean connect(String ipString, int port) {
        LogUtility_qcom.myLogDebug(logTag, "connect ipString=" + ipString + "  port=" + port);
        if(connected){
            LogUtility_qcom.myLogDebug(logTag, "connect isConnect=true");
            return true;
        }
        try {
            socket = new DatagramSocket();
            socket.connect(new InetSocketAddress(ipString, port));
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(logTag, "connect() ex: " + e.toString());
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
        return new byte[0];
    }

    @Override
    public byte[]  receive() {
        // One datagram from the connected address; null without a socket, or when none came
        // within 5000 ms.
        if(socket == null){
            return null;
        }
        try {
            socket.setSoTimeout(5000);
            receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            socket.receive(receivePacket);
            //getLength()是缓冲区里有效数据的长度
            return Arrays.copyOf(receiveBuffer, receivePacket.getLength());
        }catch (IOException ex){
            LogUtility_qcom.myLogDebug(logTag,"receive ex="+ex.toString());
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
            sendPacket = new DatagramPacket(data, data.length);
            socket.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
