/*
 * Wraps another UsbBase_qcom and turns its asynchronous data into request and reply calls. The
 * constructor takes over the wrapped port's data and status callbacks, so every received byte
 * lands in rxBuffer and every status change passes through here first. sendAndReceive picks a
 * timeout from the command byte at index 4 and hands off to sendAndReceiveWithTimeout, which sends
 * and then polls rxBuffer until a reply with data arrives or the time runs out. Both send-and-wait
 * methods are synchronized, so only one request waits for a reply at a time.
 */
package com.rscja.team.qcom.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.datahandle.UhfUsbDataHandle;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class RxUsbDevice extends UsbBase_qcom {

    private UsbBase_qcom wrapUsbNew = null;
    private String logTag = "RxUsb";
    /**
     * Filled only by RxDataListener; emptied on closeport and on each CONNECTED status, and partly
     * cleared before some sends.
     */
    private UhfUsbDataHandle rxBuffer = new UhfUsbDataHandle();
    /**
     * Shared by both send methods and overwritten on each call; the synchronized methods keep two
     * calls from using it at once.
     */
    private int timeout = 500;


    public RxUsbDevice(UsbBase_qcom wrapUsb) {
        this.wrapUsbNew = wrapUsb;
        // After this the wrapped port reports to these listeners instead of any it had before.
        this.wrapUsbNew.setDataCallback(new RxDataListener());
        this.wrapUsbNew.setConnectionStatusCallback(new RxConnectionStatusListener());
    }


    @Override
    public void init(Context context) {
        wrapUsbNew.init(context);
    }

    @Override
    public int openPort(UsbDevice mUsbDev) {
        return wrapUsbNew.openPort(mUsbDev);
    }


    @Override
    public UsbDevice closeport() {
        UsbDevice mUsbDev = wrapUsbNew.closeport();
        // Dropping buffered replies on close keeps a reply from the old session from matching a
        // request after reopening.
        rxBuffer.clearAll();
        return mUsbDev;
    }


    @Override
    public int sendData(byte[] sendData) {
        // Byte 4 is the command code, so sendData needs at least five bytes; for code 0x82 the
        // handler's queue is cleared before sending.
        if (((sendData[4] & 0xFF) == 0x82)) {
            rxBuffer.clearQueue();
        }
        return wrapUsbNew.sendData(sendData);
    }


    @Override
    public UsbDeviceConnection getUsbDeviceConnection() {
        return wrapUsbNew.getUsbDeviceConnection();
    }

    public synchronized UhfDataHandleBase.CmdInfo sendAndReceive(byte[] sendData, boolean clean) {
        if (sendData.length < 5) {
            return null;
        }

        // The expected reply code is the command plus one, for example 0x80 gives 0x81; here it is
        // only logged.
        int cmd = (sendData[4] & 0xFF) + 1;
        LogUtility_qcom.myLogInfo(logTag, "cmd： " + cmd);

        // Command 0xEB waits 100 ms in total, every other command 500 ms.
        if ((sendData[4] & 0xFF) == 0xEB) {
            timeout = 100;
        } else {
            timeout = 500;
        }
        return sendAndReceiveWithTimeout(sendData, clean, timeout);
    }

    public synchronized UhfDataHandleBase.CmdInfo sendAndReceiveWithTimeout(byte[] sendData, boolean clean, int timout) {
        UhfDataHandleBase.CmdInfo cmdInfo = null;
        LogUtility_qcom.myLogInfo(logTag, "sendAndReceive clean=" + clean);
        // Clearing happens before the send, so replies arriving after it are kept for the wait
        // below.
        if (clean) {
            rxBuffer.clearList();
        }

        if (sendData(sendData) > 0) {
            long startTime = SystemClock.elapsedRealtime();

            int cmd = (sendData[4] & 0xFF) + 1;
            LogUtility_qcom.myLogInfo(logTag, "cmd： " + cmd);
            timeout = timout;
            // For 0xEB the next queued command is taken whatever its code; 0x80 and all other
            // codes wait for the latest reply whose code is command plus one.
            while (SystemClock.elapsedRealtime() - startTime < timeout) {
                if ((sendData[4] & 0xFF) == 0xEB) {
                    cmdInfo = rxBuffer.pollCmd();
                } else if ((sendData[4] & 0xFF) == 0x80) {
                    cmdInfo = rxBuffer.waitLatest(cmd, 100);
                } else {
                    cmdInfo = rxBuffer.waitLatest(cmd, 100);
                }


                // A reply without data counts as no reply; the loop sleeps 1 ms and retries until
                // the timeout since the send has passed.
                if (cmdInfo != null && cmdInfo.data != null) {
                    if (LogUtility_qcom.isDebug())
                        LogUtility_qcom.myLogInfo(logTag, "接受返回的数据： " + StringUtility.bytesHexString(cmdInfo.data, cmdInfo.data.length));

                    return cmdInfo;
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Interruption restores the thread's flag and stops waiting, so the call
                    // returns null.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } else {
            // When sendData returns 0 or less, the call pauses 50 ms and returns null without
            // reading replies.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (LogUtility_qcom.isDebug())
            LogUtility_qcom.myLogInfo(logTag, "接受返回的数据：null");

        return null;
    }

    /**
     * Sets the key event callback.
     * @param keyEventCallback key event callback
     */
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        rxBuffer.setKeyEventCallback(keyEventCallback);
    }

    private class RxDataListener implements UsbBase_qcom.DataCallback {
        @Override
        public void getData(byte[] data) {
            rxBuffer.receive(data);
        }
    }

    private class RxConnectionStatusListener implements ConnectionStatusCallback {
        @Override
        public void getStatus(ConnectionStatus connectionStatus, Object device) {
            // A fresh connection discards anything buffered before it; the status is then stored
            // and passed on to this object's own callback.
            if (connectionStatus == ConnectionStatus.CONNECTED) {
                rxBuffer.clearAll();
            }
            RxUsbDevice.this.connectionStatus = connectionStatus;
            if (connectionStatusCallback != null)
                connectionStatusCallback.getStatus(connectionStatus, device);
        }
    }
}
