/*
 * Base class for the USB ports and bridges in this package. It lists attached devices through the
 * Android UsbManager, finds one by vendor and product id, and holds the connection status, one
 * data callback and one status callback. Subclasses supply opening, closing, sending and the
 * connection object. The bridges wrap another instance, replace its callbacks with their own
 * forwarders, and copy each status change into their own connectionStatus. Callers treat a
 * sendData result above zero and an openPort result of zero as success.
 */
package com.rscja.team.qcom.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * USB底层抽象基类：负责设备枚举/端口管理/数据回调接口
 * 子类需要实现具体的打开/关闭/发送/初始化与连接对象获取逻辑
 */
public abstract class UsbBase_qcom {
    /** 日志前缀 */
    private String TAG = "";

    /** 当前连接状态 */
    protected ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

    /** 连接状态回调（对外通知） */
    protected ConnectionStatusCallback connectionStatusCallback = null;


    /**
     * 获取系统 USB 设备列表（已接入的 USB 外设）
     */
    public synchronized List<UsbDevice> getDeviceList(Context context) {
        // A null context gives null, and no attached devices give an empty list. The order follows
        // UsbManager's map iteration and is not sorted.
        if (context == null) return null;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        List<UsbDevice> usbDeviceList = new ArrayList<>();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            usbDeviceList.add(device);
            LogUtility_qcom.myLogInfo(TAG, "getDeviceList getDeviceName=" + device.getDeviceName());
        }
        return usbDeviceList;
    }

    /**
     * 根据 vendorId/productId 查找并返回匹配的 UsbDevice
     */
    public UsbDevice getUsbDevice(Context context, int vendorId, int productId) {
        if (context == null) return null;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        UsbDevice usbDevice = null;
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            // The first device whose vendor and product ids both match is taken. When several
            // identical devices are attached, which one wins depends on map iteration order.
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                usbDevice = device;
                LogUtility_qcom.myLogInfo(TAG, "getUsbDevice getDeviceName= " + usbDevice.getDeviceName());
                break;
            }
        }
        if (usbDevice == null) {
            LogUtility_qcom.myLogInfo(TAG, "getUsbDevice 没有对应的设备");
        }
        // Null means either no match or a null context.
        return usbDevice;
    }

    /* ================= 抽象方法区（需在子类中实现） ================= */

    /**
     * 初始化
     * @param context 应用上下文
     */
    public abstract void init(Context context);

    /**
     * 打开USB端口（建立底层连接）
     * @return 0 表示成功，非0 表示失败
     */
    public abstract int openPort(UsbDevice device);

    /**
     * 关闭USB端口，释放资源
     * @return 关闭的 UsbDevice（可为空）
     */
    public abstract UsbDevice closeport();

    /**
     * 发送数据到USB设备
     * @return 大于0 表示成功
     */
    public abstract int sendData(byte[] data);

    /**
     * 获取底层 UsbDeviceConnection（供上层进行控制传输等使用）
     */
    public abstract UsbDeviceConnection getUsbDeviceConnection();

    // 接收数据回调
    public DataCallback dataCallback = null;

    /**
     * Only one status callback is kept, and a later call replaces the earlier one. This is how
     * UsbRxBridge and UsbRxQueue take over a wrapped port's notifications.
     */
    public void setConnectionStatusCallback(ConnectionStatusCallback callback) {
        this.connectionStatusCallback = callback;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * The same single-slot rule holds for data. UhfUsbDevice installs itself here, and wrapping a
     * port in UsbRxBridge or UsbRxQueue overwrites whatever that port held.
     */
    public void setDataCallback(DataCallback callback) {
        this.dataCallback = callback;
    }

    /**
     * USB 接收数据回调
     */
    public interface DataCallback {
        /**
         * The implementations shown hand the array straight to a parser or a queue.
         */
        void getData(byte[] data);
    }

}
