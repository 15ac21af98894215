/*
 * Wraps a USB device with bulk endpoints as a port that sends and receives raw bytes. init stores
 * the context and UsbManager, and openPort then registers a broadcast receiver, checks permission,
 * opens the device, claims interface 0 and picks its IN and OUT endpoints. openPort also sizes the
 * receive buffer and may start a polling thread. sendData splits a payload into max-packet-size
 * chunks, which sendPacket pads and writes. The receiver thread loops on readData and passes each
 * non-null result to dataCallback. closeport stops the thread, unregisters the receiver, releases
 * the connection and reports DISCONNECTED; a detach broadcast for the open device also calls it.
 */
package com.rscja.team.qcom.usb.pl2302;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.team.qcom.usb.UsbBase_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

/**
 * dataCallback and connectionStatusCallback come from UsbBase_qcom; the methods that change the
 * connection are synchronized on this instance.
 */
public class Pl2302UsbPort extends UsbBase_qcom {

    private Context context;
    private UsbDeviceConnection connection;
    private UsbManager usbManager;//USB设备管理器，用来枚举设备，连接设备，管理权限
    private PendingIntent permissionIntent;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;
    private UsbEventReceiver usbReceiver = null;
    private String logTag = "DeviceAPI_USBUtil";

    /**
     * Written by stopReceiverThread and read by the receiver thread's loop, so it is volatile to
     * make the stop visible across threads.
     */
    private volatile boolean receiving = false;
    private volatile Pl2302UsbPort.ReceiverThread receiverThread = null;
    private UsbDevice device = null;
    /**
     * Sized in openPort to the IN endpoint's max packet size and reused by every readData call.
     */
    private byte[] receiveBuffer = null;
    private final int defaultTimeout = 200;//默认超时时间

    /**
     * Read only in startReceiverThread, so a change takes effect at the next openPort.
     */
    private boolean autoReceive = true;

    public Pl2302UsbPort() {
        //默认自动接收数据
        this.autoReceive = true;
    }

    /**
     * Writes one bulk transfer padded to the full OUT packet size, e.g. 10 bytes with outMax 64
     * sends 64 bytes, the last 54 being zero. Returns the bulkTransfer result, or -10001 with no
     * connection, -10002 for null input, -10003 when the input exceeds one packet.
     */
    private int sendPacket(byte[] bytes) {
        LogUtility_qcom.myLogInfo(logTag, "send");

        if (connection == null || endpointOut == null) {
            LogUtility_qcom.myLogInfo(logTag, "send usbConnection==null || usbEndpointOut==null");
            return -10001;
        }

        int outMax = getOutMaxPacketSize();
        if (bytes == null) {
            LogUtility_qcom.myLogInfo(logTag, "send bytes==null");
            return -10002;
        }
        if (bytes.length > outMax) {
            LogUtility_qcom.myLogInfo(logTag, "send  bytes.length=" + bytes.length + "  ,outMax=" + outMax);
            return -10003;
        }
        byte[] s = new byte[outMax];
        System.arraycopy(bytes, 0, s, 0, bytes.length);

        LogUtility_qcom.myLogInfo(logTag, "send data==================================>");

        LogUtility_qcom.myLogInfo(logTag, "send data=" + StringUtility.bytesHexString(s, s.length));
        // Uses a fixed 500 ms timeout, independent of defaultTimeout.
        int send = connection.bulkTransfer(endpointOut, s, s.length, 500);
        LogUtility_qcom.myLogInfo(logTag, "send result=" + send);

        return send;
    }

    /**
     * Returns 0 when no OUT endpoint was found, which sendData turns into -10004.
     */
    private int getOutMaxPacketSize() {
        if (endpointOut == null) {
            return 0;
        }
        int outMax = endpointOut.getMaxPacketSize();
        LogUtility_qcom.myLogInfo(logTag, "usbEndpointOut   inMax=" + outMax);
        return outMax;
    }

    private int getInMaxPacketSize() {
        if (endpointIn == null) {
            return 0;
        }
        int inMax = endpointIn.getMaxPacketSize();
        LogUtility_qcom.myLogInfo(logTag, "usbEndpointIn   inMax=" + inMax);
        return inMax;
    }


    /**
     * Both the PendingIntent and the receiver are created only while null, so repeated openPort
     * calls do not register the receiver twice.
     */
    private void registerUsbReceiver(Context context) {
        if (permissionIntent == null) {
            // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
            // there so the system can add its result extras. Older versions use no flags.
            if (Build.VERSION.SDK_INT >= 31) {
                permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.rscja.USB_PERMISSION").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.rscja.USB_PERMISSION"), 0);
            }
        }
        if (usbReceiver == null) {
            usbReceiver = new UsbEventReceiver();
            IntentFilter intentFilter = new IntentFilter("com.rscja.USB_PERMISSION");
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            context.registerReceiver(usbReceiver, intentFilter);
        }
    }

    /**
     * Clears permissionIntent so the next registerUsbReceiver builds a new one; uses the context
     * stored by init.
     */
    private void unregisterUsbReceiver() {
        permissionIntent = null;

        if (usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
    }

    /**
     * Starts a thread only when none is running and autoReceive is set; otherwise reading is left
     * to callers of readData.
     */
    private void startReceiverThread() {
        LogUtility_qcom.myLogInfo(logTag, "startReceiverThread receiverDataThread=" + receiverThread + " isAutoReceive=" + autoReceive);
        if (receiverThread == null && autoReceive) {
            receiving = true;
            receiverThread = new Pl2302UsbPort.ReceiverThread();
            receiverThread.start();
        }
    }

    /**
     * Nulling receiverThread also ends the old thread's loop, since it checks receiverThread ==
     * this, even if it is blocked in a read when interrupted.
     */
    private void stopReceiverThread() {
        receiving = false;
        if (receiverThread != null) {
            receiverThread.interrupt();
            receiverThread = null;
        }
    }

    /**
     * Returns false without a context, so openPort then takes the permission-request path.
     */
    private boolean hasUsbPermission(Context context, UsbDevice device) {
        if (context == null) {
            return false;
        }
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return mUsbManager.hasPermission(device);
    }

    /**
     * Asks for permission only if it is not yet granted and a PendingIntent exists. The answer
     * arrives later as a broadcast to UsbEventReceiver.
     */
    private void requestUsbPermission(Context context, UsbDevice device, PendingIntent pendingIntent) {
        if (context == null) {
            return;
        }
        if (device == null) {
            return;
        }
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (mUsbManager.hasPermission(device)) {
            LogUtility_qcom.myLogInfo(logTag, "requestPermission 已经获取到权限");
        } else {
            if (pendingIntent != null) {
                mUsbManager.requestPermission(device, pendingIntent);
                LogUtility_qcom.myLogInfo(logTag, "requestPermission 请求USB权限");
            } else {
                LogUtility_qcom.myLogInfo(logTag, "requestPermission 请注册USB广播");
            }
        }
    }

    public void setAutoReceive(boolean isAutoReceive) {
        this.autoReceive = isAutoReceive;
    }

    /**
     * Returns 0 when opened or already open, 2 when permission was just requested, and -1 on any
     * failure.
     */
    @Override
    public synchronized int openPort(UsbDevice device) {
        if (connection != null) {
            LogUtility_qcom.myLogInfo(logTag, "usb已经连接.");
            return 0;
        }
        // Registered before the device checks so the permission answer broadcast can be received
        // even when this call returns 2.
        registerUsbReceiver(context);
        if (null == device) {
            return -1;
        }

        if (device.getInterfaceCount() <= 0) {
            LogUtility_qcom.myLogInfo(logTag, "device.getInterfaceCount() 没有找到 USB 设备接口.");
            return -1;
        }
        // Only the first interface is ever used.
        usbInterface = device.getInterface(0);

        if (!hasUsbPermission(context, device)) {
            LogUtility_qcom.myLogInfo(logTag, "openPort 没有 USB 权限.");
            requestUsbPermission(context, device, permissionIntent);
            // No connection is made here; after the permission answer the caller must call
            // openPort again.
            return 2;
        }
        connection = usbManager.openDevice(device);
        if (connection == null) {
            LogUtility_qcom.myLogInfo(logTag, "openPort usbConnection == null.");
            return -1;
        }

        // force true lets the claim detach a kernel driver bound to the interface; on failure the
        // connection is closed so a later openPort can retry.
        if (connection.claimInterface(usbInterface, true)) {
            LogUtility_qcom.myLogInfo(logTag, "openPort 找到 USB 设备接口.");
        } else {
            connection.close();
            connection = null;
            LogUtility_qcom.myLogInfo(logTag, "openPort 没有找到 USB 设备接口.");
            return -1;
        }

        // 一般来说一个设备都是一个接口，你可以通过getInterface(index)的方法来得到它
        // 每个接口可能有不同的endpoint，一般一进一出

        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            // Any endpoint that is not IN is taken as OUT; if several share a direction, the last
            // one in the list wins.
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                endpointIn = ep;
                LogUtility_qcom.myLogInfo(logTag, "openPort usbEndpointIn = " + endpointIn);
            } else {
                endpointOut = ep;
                LogUtility_qcom.myLogInfo(logTag, "openPort  usbEndpointOut = " + endpointOut);
            }
        }
        this.device = device;

        // With no IN endpoint the buffer has length 0, but readData then returns null before using
        // it.
        receiveBuffer = new byte[getInMaxPacketSize()];
        startReceiverThread();
        return 0;
    }

    /**
     * Returns the device that was open, or null when there was no connection. The thread is
     * stopped before the connection is released.
     */
    @Override
    public synchronized android.hardware.usb.UsbDevice closeport() {
        stopReceiverThread();
        unregisterUsbReceiver();

        // Even with no connection, DISCONNECTED is reported with the current device field, which
        // may be null.
        if (connection == null) {
            LogUtility_qcom.myLogInfo(logTag, "closeport usbConnection == null");
            if (connectionStatusCallback != null) {
                connectionStatusCallback.getStatus(ConnectionStatus.DISCONNECTED, device);
            }
            return null;
        }

        // An exception here is only logged; device is still cleared and the callback still fires,
        // but the connection fields may stay set.
        try {
            // Release the interface
            connection.releaseInterface(usbInterface);
            // Close the connection
            connection.close();

            connection = null;
            endpointIn = null;
            endpointOut = null;
            usbInterface = null;
            LogUtility_qcom.myLogInfo(logTag, "closeport Device closed.");
        } catch (Exception e) {
            LogUtility_qcom.myLogInfo(logTag, "closeport Exception: " + e.getMessage());
        }
        UsbDevice closeDevice = device;
        device = null;

        if (connectionStatusCallback != null) {
            connectionStatusCallback.getStatus(ConnectionStatus.DISCONNECTED, closeDevice);
        }
        return closeDevice;
    }

    /**
     * Returns -10002 for null or empty input and -10004 with no OUT endpoint. Otherwise it returns
     * the result of the last packet sent, not a total.
     */
    @Override
    public synchronized int sendData(byte[] bytes) {
        int outMax = getOutMaxPacketSize();
        if (bytes == null || bytes.length == 0) {
            LogUtility_qcom.myLogInfo(logTag, "sendData bytes==null");
            return -10002;
        }
        if (outMax <= 0) {
            LogUtility_qcom.myLogInfo(logTag, "sendData outMax<=0");
            return -10004;
        }
        int result = 0;

        // Ceiling division: 150 bytes with outMax 64 gives 2 + 1 = 3 packets, covering 0..64,
        // 64..128 and 128..150.
        int size = bytes.length / outMax + (bytes.length % outMax > 0 ? 1 : 0);
        if (size == 1) {
            result = sendPacket(bytes);
        } else {
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    result = sendPacket(Arrays.copyOfRange(bytes, i * outMax, bytes.length));
                    LogUtility_qcom.myLogInfo(logTag, "sendData 第" + i + "次发送 result=" + result);
                    // The first packet result of zero or less stops the loop, and that value is
                    // returned.
                    if (result <= 0) {
                        break;
                    }
                } else {
                    result = sendPacket(Arrays.copyOfRange(bytes, i * outMax, i * outMax + outMax));
                    LogUtility_qcom.myLogInfo(logTag, "sendData 第" + i + "次发送 result=" + result);
                    if (result <= 0) {
                        break;
                    }
                    // A 5 ms pause follows each packet except the last.
                    SystemClock.sleep(5);
                }

            }
        }
        return result;
    }

    @Override
    public android.hardware.usb.UsbDeviceConnection getUsbDeviceConnection() {
        return connection;
    }

    @Override
    public ConnectionStatus getConnectionStatus() {
        return null;
    }

    /**
     * Must be called before openPort, which uses context and usbManager.
     */
    @Override
    public synchronized void init(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Returns the bytes received within timeout milliseconds, or null on timeout, error, zero
     * length or no open port.
     */
    protected byte[] readData(int timeout) {
        byte[] values;
        // Copies the fields into locals so a concurrent closeport that nulls them cannot change
        // them during this call.
        UsbDeviceConnection conn = connection;
        UsbEndpoint in = endpointIn;
        if (conn != null && in != null) {
            // Zeroed before each read; only the first len bytes are copied out anyway.
            Arrays.fill(receiveBuffer, (byte) 0);
            //接收数据
            int len = conn.bulkTransfer(in, receiveBuffer, receiveBuffer.length, timeout);

            LogUtility_qcom.myLogInfo(logTag, " readData len： " + len + "  receiveytes.l=" + receiveBuffer.length);
            if (len > 0) {
                values = Arrays.copyOfRange(receiveBuffer, 0, len);
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogInfo(logTag, " ReceiverData： " + StringUtility.bytesHexString(values, values.length));
                }
                return values;
            }
        }
        return null;
    }

    /**
     * Polls with the 200 ms defaultTimeout so it rechecks its stop condition at least that often.
     */
    class ReceiverThread extends Thread {
        @Override
        public void run() {
            while (receiving && receiverThread == this) {
                try {
                    byte[] values = readData(defaultTimeout);
                    if (values != null) {
                        if (dataCallback != null) {
                            dataCallback.getData(values);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from reading or from dataCallback are logged and the loop
                    // continues.
                    LogUtility_qcom.myLogInfo(logTag, "ReceiverData == ex=" + e.toString());
                }
            }
        }
    }

    /**
     * Handles the detach, attach and permission broadcasts that registerUsbReceiver subscribed to.
     */
    class UsbEventReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtility_qcom.myLogInfo(logTag, "UsbReceiver action:" + action);

            // A detach of the device that is open closes this port.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                LogUtility_qcom.myLogInfo(logTag, "usb拔出");
                // call your method that cleans up and closes communication with the device
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A detach of any other USB device is ignored.
                if (usbDevice != null && usbDevice.equals(device)) {
                    closeport();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                LogUtility_qcom.myLogInfo(logTag, "usb插入");
            } else if ("com.rscja.USB_PERMISSION".equals(action)) {
                // The permission result is only logged; nothing here opens the device.
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                LogUtility_qcom.myLogInfo(logTag, "usb 获取权限返回 permission= " + permission);
                if (permission) {
                    LogUtility_qcom.myLogInfo(logTag, "申请usb权限通过");
                } else {
                    LogUtility_qcom.myLogInfo(logTag, "申请usb权限失败");
                }
            }
        }
    }
}
