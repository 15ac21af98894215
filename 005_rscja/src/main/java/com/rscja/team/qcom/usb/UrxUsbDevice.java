/*
 * Wraps another UsbBase_qcom for reader commands, taking over its data and status callbacks so
 * received bytes go into responseBuffer. openPort also writes PL2302 serial settings to the new
 * connection and closes the port again if that fails. sendAndReceiveWithTimeout sends a command
 * and repeatedly waits for the latest reply whose code is the sent code plus one, up to 2000 ms by
 * default. pollResponse reads the next queued command without sending anything. The send-and-wait
 * methods are synchronized, so only one request waits at a time.
 */
package com.rscja.team.qcom.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.datahandle.UhfUrAxDataHandle;
import com.rscja.team.qcom.deviceapi.QcomBarcode1D;
import com.rscja.team.qcom.usb.pl2302.Pl2302PortSettings;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class UrxUsbDevice extends UsbBase_qcom {
    private UsbBase_qcom wrapUsb = null;
    private QcomBarcode1D.UhfProtocolParser responseCache = new QcomBarcode1D.UhfProtocolParser();
    private String logTag = "UrxUsb";
    private final int defaultTimeout = 2000;//ms

    /**
     * Package-private reply buffer; filled only by UrxDataListener and emptied whenever the status
     * becomes CONNECTED.
     */
    UhfUrAxDataHandle responseBuffer = new UhfUrAxDataHandle();//响应数据缓存

    public UrxUsbDevice(UsbBase_qcom wrapUsb) {
        this.wrapUsb = wrapUsb;
        // From here on the wrapped port reports bytes and status only through these listeners.
        this.wrapUsb.setDataCallback(new UrxDataListener());
        this.wrapUsb.setConnectionStatusCallback(new UrxConnectionStatusListener());
    }

    
    @Override
    public void init(Context context) {
        wrapUsb.init(context);
    }

    
    @Override
    public int openPort(UsbDevice mUsbDev) {
        int iretPort = wrapUsb.openPort(mUsbDev);
        // Port settings are applied only when openPort returns 0. A failure to set them closes
        // the port again and returns a non-zero result.
        if (iretPort == 0) {
            Pl2302PortSettings set = new Pl2302PortSettings(getUsbDeviceConnection());
            try {
                set.setParameters();
            } catch (Exception e) {
                LogUtility_qcom.myLogErr(logTag, "设置串口参数异常!");
                wrapUsb.closeport();
                iretPort = -1;
            }
        }
        return iretPort;
    }

    @Override
    public UsbDevice closeport() {
        // The reply buffer is not cleared here; stale replies are dropped on the next CONNECTED
        // status instead.
        return wrapUsb.closeport();
    }

    
    @Override
    public int sendData(byte[] sendData) {
        byte[] packet = sendData;
        // Byte 4 is the command code, so sendData needs at least five bytes; code 0x82 clears the
        // queue before sending.
        if (((sendData[4] & 0xFF) == 0x82)) {
            responseBuffer.clearQueue();
        }
        return wrapUsb.sendData(packet);
    }

    /**
     * 发送RFID指令获取返回数据
     *
     * @param sendData 发送指令
     * @return 返回数据
     */
    public synchronized UhfDataHandleBase.CmdInfo sendAndReceive(byte[] sendData) {
        return sendAndReceiveWithTimeout(sendData, defaultTimeout);
    }

    /**
     * 发送RFID指令获取返回数据
     *
     * @param sendData 发送指令
     * @param timeout  超时时间
     * @return 返回数据
     */
    public synchronized UhfDataHandleBase.CmdInfo sendAndReceiveWithTimeout(byte[] sendData, int timeout) {
        // If the send returns 0 or less, no reply is awaited and the result is null at once.
        if (sendData(sendData) > 0) {
            long startTime = SystemClock.elapsedRealtime();
            int cmd = (sendData[4] & 0xFF) + 1;//返回指令为发送指令+1
            LogUtility_qcom.myLogInfo(logTag, "cmd： " + cmd);
            // A reply without data is skipped and the wait repeats immediately; the loop ends only
            // on a reply with data or once timeout ms have passed since the send, for example a
            // 0x80 command waits for code 0x81.
            while (SystemClock.elapsedRealtime() - startTime < timeout) {
                UhfDataHandleBase.CmdInfo cmdInfo = responseBuffer.waitLatest(cmd, 100);
                if ((cmdInfo == null) || (null == cmdInfo.data)) {
                    continue;
                }

                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogInfo(logTag, "接受返回的数据： " + StringUtility.bytesHexString(cmdInfo.data, cmdInfo.data.length));
                }

                return cmdInfo;
            }
        }

        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogInfo(logTag, "接受返回的数据：null");
        }
        return null;
    }

    /**
     * Not synchronized and does not wait: it takes whatever command is next in the buffer,
     * regardless of code.
     */
    public UhfDataHandleBase.CmdInfo pollResponse() {
        return responseBuffer.pollCmd();
    }

    @Override
    public UsbDeviceConnection getUsbDeviceConnection() {
        return wrapUsb.getUsbDeviceConnection();
    }


    private class UrxDataListener implements DataCallback {
        @Override
        public void getData(byte[] bytes) {
            responseBuffer.receive(bytes);
        }
    }


    private class UrxConnectionStatusListener implements ConnectionStatusCallback {
        @Override
        public void getStatus(ConnectionStatus connectionStatus, Object o) {
            // A fresh connection empties the buffer before the status is stored and forwarded to
            // this object's own callback.
            if (connectionStatus == ConnectionStatus.CONNECTED) {
                responseBuffer.clearAll();
            }
            UrxUsbDevice.this.connectionStatus = connectionStatus;
            if (connectionStatusCallback != null)
                connectionStatusCallback.getStatus(connectionStatus, o);
        }
    }

}
