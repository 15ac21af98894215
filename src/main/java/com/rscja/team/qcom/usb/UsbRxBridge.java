/*
 * Wraps another UsbBase_qcom port and puts a UhfRxDataHandler between it and callers. Bytes read
 * by the inner port go to the handler, status changes are mirrored and forwarded, and open, close,
 * send, init and connection calls are delegated. sendAndReceiveClean picks a wait time from the
 * command byte at data[4], then calls sendAndReceiveWithTimeout. That method sends the frame and
 * polls the handler for a reply whose command is one above the request's. The handler's buffers
 * are cleared on connect, on close, before a 0x82 command and, when asked, before a request.
 */
package com.rscja.team.qcom.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.BarcodeDecodeCallback;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.uhfhandler.UhfRxDataHandler;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

/**
 * USB 接收桥：包装底层端口，解析接收数据并按命令等待响应
 */
public class UsbRxBridge extends UsbBase_qcom {
    // 底层USB收发通道实现
    public UsbBase_qcom usbBase = null;

    // 日志TAG
    public String tag = "RxUsb";

    // 接收数据解析器（解析帧 / 调度回调）
    public UhfRxDataHandler receiveHandler = new UhfRxDataHandler(); // 数据解析器

    // 单次请求等待超时（ms）
    public int timeout = 500;

    /**
     * @param usbBase 底层USB端口实现
     */
    public UsbRxBridge(UsbBase_qcom usbBase) {
        // The constructor takes over both callbacks of the inner port and replaces whatever was
        // set there. A wrapper created later on the same port would take them over again.
        this.usbBase = usbBase;

        // 将底层数据回调转发给解析器
        usbBase.setDataCallback(new DataCallback() {
            @Override
            public void getData(byte[] data) {
                receiveHandler.receive(data);
            }
        });

        // 将连接状态转发给上层
        usbBase.setConnectionStatusCallback(new ConnectionStatusCallback() {
            @Override
            public void getStatus(ConnectionStatus connectionStatus, Object device) {
                // Buffers are cleared before the status is stored and forwarded, so a caller
                // reacting to CONNECTED starts with an empty handler.
                if (connectionStatus == ConnectionStatus.CONNECTED) {
                    // 连接建立时清空缓存
                    receiveHandler.clearAll();
                }
                UsbRxBridge.this.connectionStatus = connectionStatus;
                if (connectionStatusCallback != null) {
                    connectionStatusCallback.getStatus(connectionStatus, device);
                }
            }
        });
    }

    /**
     * 获取解析器引用
     */
    public static UhfRxDataHandler getReceiver(UsbRxBridge bridge) {
        // Static access to the handler; it gives the same object as the public field.
        return bridge.receiveHandler;
    }

    /** 直通 */
    @Override
    public int openPort(UsbDevice usbDevice) {
        return usbBase.openPort(usbDevice);
    }

    /** 关闭端口（同时清理解析器缓存） */
    @Override
    public UsbDevice closeport() {
        UsbDevice usbDevice = usbBase.closeport();
        // Clearing after the inner close also discards data that arrived up to the close.
        receiveHandler.clearAll();
        return usbDevice;
    }

    /** 发送数据（命令字 0x82 时清空解析器队列） */
    @Override
    public int sendData(byte[] data) {
        // data must hold at least five bytes, since index 4 is read as the command.
        // sendAndReceiveWithTimeout goes through this override, so the 0x82 clear also applies to
        // requests that wait.
        if ((data[4] & 0xFF) == 0x82) {
            receiveHandler.clearQueue();
        }
        return usbBase.sendData(data);
    }

    /** 获取底层USB连接对象 */
    @Override
    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbBase.getUsbDeviceConnection();
    }

    /** 初始化 */
    @Override
    public void init(Context context) {
        usbBase.init(context);
    }

    /**
     * 发送指令并等待返回（可选清空缓存）
     * @param data 指令数据，data[4]为命令字节，解析器等待 cmd+1
     * @param isclean 是否在发送前清空解析器缓存
     * @return 收到响应的 CmdInfo，或null（超时/失败）
     */
    public synchronized CmdInfo sendAndReceiveClean(byte[] data, boolean isclean) {
        // Short arrays return null here before data[4] is read.
        if (data.length < 5) {
            return null;
        }
        // For example, data[4] = 0x10 gives reply command 0x11 and a 500 ms wait, while data[4] =
        // 0xEB gets 100 ms. The computed reply is only logged here.
        int replyCmd = (data[4] & 0xFF) + 1;

        LogUtility_qcom.myLogInfo(tag, "cmd： " + replyCmd);
        if ((data[4] & 0xFF) == 0xEB) {
            timeout = 100;
        } else {
            timeout = 500;
        }
        return sendAndReceiveWithTimeout(data, isclean, timeout);
    }

    /**
     * 发送指令并等待返回（带超时/可选清空队列）
     * @param isclean 发送前是否清空缓存
     * @param timeout 超时时间（ms）
     */
    public synchronized CmdInfo sendAndReceiveWithTimeout(byte[] data, boolean isclean, int timeout) {
        // Both request methods are synchronized on the bridge, so only one request waits at a
        // time; the call from sendAndReceiveClean re-enters the same lock.
        LogUtility_qcom.myLogInfo(tag, "sendAndReceive clean=" + isclean);
        if (isclean) {
            // isclean calls clearList, which is a different call from the clearQueue made in
            // sendData for 0x82.
            receiveHandler.clearList();
        }
        int result = sendData(data);
        if (result > 0) {
            long startTime = SystemClock.elapsedRealtime();

            int replyCmd = (data[4] & 0xFF) + 1;
            LogUtility_qcom.myLogInfo(tag, "cmd： " + replyCmd);
            // The wait used last is kept in the shared timeout field, which sendAndReceiveClean
            // also overwrites.
            this.timeout = timeout;

            CmdInfo info = null;
            // 轮询等待直到超时
            while (SystemClock.elapsedRealtime() - startTime < timeout) {
                // For 0xEB, the next parsed command is taken whatever its command value. 0x80 and
                // all other commands make the same waitLatest call for replyCmd.
                if ((data[4] & 0xFF) == 0xEB) {
                    // 命令字 0xEB：直接取解析结果
                    info = receiveHandler.pollCmd();
                } else if ((data[4] & 0xFF) == 0x80) {
                    info = receiveHandler.waitLatest(replyCmd, 100);
                } else {
                    info = receiveHandler.waitLatest(replyCmd, 100);
                }

                // A reply with null data counts as no reply, and polling continues.
                if (info != null && info.data != null) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogInfo(tag, "接受返回的数据： " + StringUtility.bytesHexString(info.data, info.data.length));
                    }
                    return info;
                }

                // 避免忙等
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag and leaving the loop makes an interrupted
                    // caller get null at once.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

        } else {
            try {
                // A failed send still pauses 50 ms before returning null.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogInfo(tag, "接受返回的数据：null");
        }
        return null;
    }

    /** 设置键盘事件回调 */
    public void setKeyEventCallback(KeyEventCallback callback) {
        // The callback is passed straight to the handler; the bridge keeps no reference of its
        // own.
        receiveHandler.setKeyEventCallback(callback);
    }

    /** 设置条码解码回调 */
    public void setBarcodeDecodeCallback(BarcodeDecodeCallback barcodeDecodeCallback) {
        receiveHandler.setBarcodeDecodeCallback(barcodeDecodeCallback);
    }
}
