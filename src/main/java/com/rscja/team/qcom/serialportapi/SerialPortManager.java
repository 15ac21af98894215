/*
 * Keeps one shared SerialPort and wraps it in synchronized open, close, read and send calls, so
 * threads using the singleton never overlap on the port. readData and sendBytes only act after a
 * successful openSerialPort, and closeSerialPort drops the port so that a later open builds a new
 * one.
 */
package com.rscja.team.qcom.serialportapi;

import android.util.Log;

import java.io.File;
import java.util.Arrays;

/**
 * Android专用串口操作类库，提供基础的串口操作函数库，初始化串口，读取数据，发送数据，关闭串口等；
 */
public class SerialPortManager {

    public static SerialPortManager instance = new SerialPortManager();
    public static final String TAG = "CwLog_SerialportAPI";

    public static SerialPortManager getInstance(){
        return instance;
    }
    //串口对象实例
    public SerialPort serialPort = null;
    /**
     * 初始化串口
     * @param dev 串口对应设备文件路径
     * @param baudrate     波特率
     * @return  true 成功    false 失败
     */
    public synchronized boolean openSerialPort( String dev, int baudrate) {
        Log.d(TAG, "openSerialPort path=" + dev + " baudrate=" + baudrate);
        if (serialPort == null) {
            // An empty path or a baud rate of -1 is refused without touching the device; a null
            // path throws NullPointerException here.
            if (dev.length() == 0 || baudrate == -1) {
                return false;
            } else {
                try {
                    serialPort = new SerialPort(new File(dev), baudrate, 0);
                } catch (Exception ex) {
                    Log.e(TAG, "open ex="+ex.toString());
                    return false;
                }
            }
        } else {
            // An already open port is kept as it is, even if the path or baud rate differ, and the
            // call still reports success.
            Log.e(TAG, "串口已经打开!");
        }
        Log.d(TAG, "retrun true ="+serialPort);
        return true;
    }


    //关闭串口
    public synchronized void  closeSerialPort() {
        Log.d(TAG, "closeSerialPort ="+serialPort);
        if(serialPort != null){
            serialPort.close();
            serialPort = null;
        }

    }

    //判断串口是否已打开
    public synchronized boolean isOpen() {
        if (serialPort == null) {
            return false;
        } else {
            return true;
        }
    }

    //读取串口数据
    public byte buffer[] = new byte[1024];
    public synchronized byte[] readData()
    {
        if(serialPort != null && isOpen())
        {
            Arrays.fill(buffer, (byte) 0);
            int buff_len;
            // The 1024-byte buffer is shared across reads. A zero or negative count gives null;
            // otherwise only the first count bytes are copied out, so 12 bytes read returns a new
            // 12-byte array.
            if ((buff_len =serialPort.readBuffData(buffer)) <=0){
                return null;
            } else {
                return Arrays.copyOfRange(buffer, 0, buff_len);
            }

        }else{
            return null;
        }
    }

    //发送byte数组数据
    public synchronized boolean sendBytes(byte[] b) {
        try {
            if (isOpen() == true) {
                // The count returned by SendData is not checked, so true only means the call
                // finished without an exception; a null array ends in the catch and returns false.
                serialPort.SendData(b, b.length );
                return true;
            }else{
                return false;
            }
        } catch (Exception ex) {
            Log.e(TAG, "sendBytes ex="+ex.toString());
        }
        return false;
    }
}
