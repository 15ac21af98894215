/*
 * Wraps another UsbBase_qcom port and routes each received chunk either to a UhfUrAxDataHandler
 * or, when parsing is off, into a FIFO of raw byte arrays. openPort delegates and then applies
 * PL2302 serial settings. sendData delegates, first clearing the handler's queue for command 0x82.
 * The synchronized send methods wait for a parsed reply whose command is one above data[4],
 * passing a control value to the handler. getReceivedData and pollReceiveData read whatever has
 * arrived without sending. Connection changes clear the handler, update this object's status and
 * go to its own status callback.
 */
package com.rscja.team.qcom.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.uhfhandler.UhfUrAxDataHandler;
import com.rscja.team.qcom.usb.pl2302.Pl2302PortConfig;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.LinkedList;
import java.util.Queue;

/**
 * USB 接收桥：接收数据可交给解析器，也可存入原始数据队列；支持发送后同步等待响应。
 */
public class UsbRxQueue extends UsbBase_qcom {
    // 底层 USB 端口实现（委托实现 DataCallback/状态回调）
    public UsbBase_qcom usbBase = null;

    // 协议解析器
    public UhfProtocolParser commandHandler = UhfProtocolParser.getInstance7();
    // 日志 TAG
    public String tag = "UrxUsb";

    // 默认等待超时时间
    public final int timeout = 2000;

    // 接收数据解析器
    public UhfUrAxDataHandler parser = new UhfUrAxDataHandler();

    /**
     * 构造函数
     * @param usbBase 底层 USB 端口实现
     */
    public UsbRxQueue(UsbBase_qcom usbBase) {
        // The callbacks installed below read parseEnabled and dataQueue. Those fields are declared
        // further down, but Java runs all field initializers before the constructor body, so both
        // are set before any data can arrive.
        this.usbBase = usbBase;

        // 转发底层数据：解析开关打开时交给解析器，否则存入原始数据队列
        usbBase.setDataCallback(new DataCallback() {
            @Override
            public void getData(byte[] data) {
                // parseEnabled is volatile and read once per chunk, so setParse takes effect from
                // the next chunk the reader delivers. Chunks already parsed or queued stay on the
                // path they took.
                if (parseEnabled) {
                    // 交给解析器
                    parser.receive(data);
                } else {
                    // dataQueue is a plain LinkedList, so this callback, clearReceiveData and
                    // pollReceiveData all synchronize on the queue itself.
                    synchronized (dataQueue) {
                        // 保留顺序：进顺序队列
                        dataQueue.offer(data);
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(tag, "存入原始数据队列，大小=" + dataQueue.size());
                        }
                    }
                }
            }
        });

        // 转发连接状态：连接后清空解析器缓存
        usbBase.setConnectionStatusCallback(new ConnectionStatusCallback() {
            @Override
            public void getStatus(ConnectionStatus connectionStatus, Object device) {
                // Only the handler is cleared on connect; raw chunks already in dataQueue stay
                // until clearReceiveData.
                if (connectionStatus == ConnectionStatus.CONNECTED) {
                    parser.clearAll();
                }
                UsbRxQueue.this.connectionStatus = connectionStatus;
                if (connectionStatusCallback != null) {
                    connectionStatusCallback.getStatus(connectionStatus, device);
                }
            }
        });
    }

    /** 初始化（委托） */
    @Override
    public void init(Context context) {
        usbBase.init(context);
    }

    /**
     * 打开端口
     * - 调底层打开
     * - 成功后设置串口参数
     */
    @Override
    public int openPort(UsbDevice usbDevice) {
        int res = usbBase.openPort(usbDevice);
        // 0 means the port opened, and serial parameters are applied only then. A failure while
        // setting them closes the port again and the method returns a non-zero result.
        if (res == 0) {
            // The settings go through this object's getUsbDeviceConnection, which returns the
            // inner port's connection that was just opened.
            Pl2302PortConfig pl2303 = new Pl2302PortConfig(getUsbDeviceConnection());
            try {
                pl2303.setParameters();
            } catch (Exception e) {
                LogUtility_qcom.myLogErr(tag, "设置串口参数异常!");
                usbBase.closeport();
                res = -1;
            }
        }
        return res;
    }

    /** 关闭端口（委托） */
    @Override
    public UsbDevice closeport() {
        return usbBase.closeport();
    }

    /** 发送数据：命令字 0x82 时清空解析器队列 */
    @Override
    public int sendData(byte[] data) {
        // As in UsbRxBridge, data needs at least five bytes. Requests from the waiting methods
        // also pass through here.
        if ((data[4] & 0xFF) == 0x82) {
            parser.clearQueue();
        }
        return usbBase.sendData(data);
    }

    /**
     * 发送并等待响应（默认超时 2000ms）
     * - 等待命令字 +1 的 CmdInfo
     */
    public synchronized CmdInfo sendAndReceive(byte[] data) {
        // -1 is passed to the handler as the control value, and the wait is the 2000 ms field.
        return sendAndReceiveWithControlTimeout(data, -1, timeout);
    }

    /** 发送并等待响应（带“控制字”过滤） */
    public synchronized CmdInfo sendAndReceiveWithControl(byte[] data, int control) {
        return sendAndReceiveWithControlTimeout(data, control, timeout);
    }

    /**
     * 发送并等待响应（全参）
     *
     * @param data    指令数据（data[4] 为命令字节）
     * @param control 控制字
     * @param timeout 最长等待毫秒
     */
    public synchronized CmdInfo sendAndReceiveWithControlTimeout(byte[] data, int control, int timeout) {
        CmdInfo info = null;
        // Unlike UsbRxBridge, nothing is cleared before sending and there is no sleep between
        // rounds.
        int result = sendData(data);
        if (result > 0) {
            long startTime = SystemClock.elapsedRealtime();

            // 约定：回包命令 = 请求命令 + 1
            int replyCmd = (data[4] & 0xFF) + 1;
            LogUtility_qcom.myLogInfo(tag, "cmd： " + replyCmd + " controlWord=" + control);
            // The timeout parameter shadows the 2000 ms field. For example, data[4] = 0x22 waits
            // for 0x23. Each round passes the whole timeout to waitLatest, and the clock is
            // re-checked only after it returns.
            while (SystemClock.elapsedRealtime() - startTime < timeout) {
                info = parser.waitLatest(replyCmd, control, timeout);
                // 判断是否收到有效响应
                if (info != null && info.data != null) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogInfo(tag, "接受返回的数据： " + StringUtility.bytesHexString(info.data, info.data.length));
                    }
                    return info; // 返回结果
                }
            }
        }
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogInfo(tag, "接受返回的数据：null");
        }
        return null;
    }

    /**
     * 从解析器取出一条解析后的 CmdInfo，没有时返回 null。
     */
    public CmdInfo getReceivedData() {
        // Only chunks that arrived while parsing was on can appear here; raw chunks are read with
        // pollReceiveData instead.
        return parser.pollCmd();
    }

    /** 获取底层连接对象（委托） */
    @Override
    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbBase.getUsbDeviceConnection();
    }

    /** 解析开关（true：交给解析器；false：存入原始数据队列） */
    public volatile boolean parseEnabled = true;
    /** 原始数据队列（保持顺序） */
    public Queue<byte[]> dataQueue = new LinkedList<>();

    /** 设置解析开关 */
    public void setParse(boolean isparse) {
        // Switching moves no data between the two paths; chunks already stored stay where they
        // are.
        this.parseEnabled = isparse;
        LogUtility_qcom.myLogDebug(tag, "setParse=" + isparse);
    }

    /** 查询解析开关 */
    public boolean isParse() {
        return parseEnabled;
    }

    /** 清空原始数据队列与解析器缓存 */
    public void clearReceiveData() {
        synchronized (dataQueue) {
            // The queue is cleared under its lock, and the handler is then cleared outside that
            // lock.
            dataQueue.clear();
        }
        parser.clearAll();
        LogUtility_qcom.myLogDebug(tag, "cleanReceiveData");
    }

    /**
     * 从原始数据队列头部弹出一包原始字节数据
     * 注意：与解析器通道独立
     */
    public byte[] pollReceiveData() {
        synchronized (dataQueue) {
            // Chunks come out in arrival order, and null is returned when the queue is empty.
            return dataQueue.poll();
        }
    }
}
