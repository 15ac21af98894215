/*
 * Manages one USB bulk connection: init stores the context and UsbManager, and openPort registers
 * a broadcast receiver, checks permission, claims interface 0, sorts its endpoints by direction,
 * sizes the receive buffer to the IN endpoint's packet size and, when autoReceive is set, starts a
 * thread that polls readData and passes data to dataCallback. sendData cuts outgoing bytes into
 * OUT-packet-sized chunks that sendPacket pads and writes. closeport stops the thread, unregisters
 * the receiver, releases the interface and reports DISCONNECTED, and a detach broadcast for the
 * open device also calls it. init must run before openPort, since context and usbManager come from
 * it.
 */
package com.rscja.team.qcom.usb.pl2302;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.team.qcom.usb.UsbBase_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class Pl2302UsbPort extends UsbBase_qcom {
    public String logTag = "DeviceAPI_USBUtil";
    /**
     * Volatile so the receiver thread sees the false written by stopReceiverThread on another
     * thread.
     */
    public volatile boolean receiving = false;
    public Context context;
    public UsbManager usbManager;
    public PendingIntent permissionIntent;
    public UsbReceiver usbReceiver = null;
    public UsbDeviceConnection usbConnection;
    /**
     * Volatile because ReceiverThread.run keeps looping only while this field still refers to that
     * thread, so clearing it ends the loop.
     */
    public volatile ReceiverThread receiverThread = null;
    public UsbInterface usbInterface;
    public UsbEndpoint endpointIn;
    public UsbEndpoint endpointOut;
    public UsbDevice usbDevice = null;
    /**
     * Null until openPort sizes it to the IN endpoint's max packet size, and zero-length if no IN
     * endpoint was found.
     */
    public byte[] receiveBuffer = null;
    public final int receiveLength = 200;
    /**
     * When false, startReceiverThread does nothing and the caller must poll readData itself.
     */
    public boolean autoReceive = true;

    /**
     * Only affects the next openPort, because that is the only place startReceiverThread is
     * called.
     */
    public void setAutoReceive(boolean z) {
        this.autoReceive = z;
    }

    /**
     * Returns 0 when already connected or newly opened, 2 after issuing a permission request, and
     * -1 for a null device, no interface, or an open or claim failure. The receiver is registered
     * before the null check, so a -1 return still leaves it registered until closeport.
     */
    public synchronized int openPort(UsbDevice usbDevice) {
        if (usbConnection != null) {
            LogUtility_qcom.myLogInfo(logTag, "usb已经连接.");
            return 0;
        }
        registerUsbReceiver(context);
        if (usbDevice == null) {
            return -1;
        }
        if (usbDevice.getInterfaceCount() <= 0) {
            LogUtility_qcom.myLogInfo(logTag, "device.getInterfaceCount() 没有找到 USB 设备接口.");
            return -1;
        }

        // Only the first interface is used, and its endpoints decide the packet sizes.
        usbInterface = usbDevice.getInterface(0);

        // Check USB Permission
        if (!hasUsbPermission(context, usbDevice)) {
            LogUtility_qcom.myLogInfo(logTag, "openPort 没有 USB 权限.");
            // The grant result reaches UsbReceiver, which only logs it, so the caller must call
            // openPort again once permission is given.
            requestUsbPermission(context, usbDevice, permissionIntent);

            //没有权限
            return 2;
        }

        // Open USB device connection
        usbConnection = usbManager.openDevice(usbDevice);
        if (usbConnection == null) {
            LogUtility_qcom.myLogInfo(logTag, "openPort usbConnection == null.");
            return -1;
        } else if (!usbConnection.claimInterface(usbInterface, true)) {
            usbConnection.close();
            usbConnection = null;
            LogUtility_qcom.myLogInfo(logTag, "openPort 没有找到 USB 设备接口.");
            return -1;
        } else {
            LogUtility_qcom.myLogInfo(logTag, "openPort 找到 USB 设备接口.");
        }

        // Assign endpoints
        int endpointCount = usbInterface.getEndpointCount();
        for (int i = 0; i < endpointCount; i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            // 0x80 is the USB IN direction bit; every other endpoint is taken as OUT, and if
            // several share a direction the last one wins.
            if (endpoint.getDirection() == 0x80) {
                endpointIn = endpoint;
                LogUtility_qcom.myLogInfo(logTag, "openPort usbEndpointIn = " + endpoint);
            } else {
                endpointOut = endpoint;
                LogUtility_qcom.myLogInfo(logTag, "openPort  usbEndpointOut = " + endpoint);
            }
        }

        this.usbDevice = usbDevice;
        int inMaxPacketSize = getInMaxPacketSize();
        receiveBuffer = new byte[inMaxPacketSize];
        startReceiverThread();
        return 0;
    }

    /**
     * Returns the device that was open, or null when there was no connection. The DISCONNECTED
     * callback fires on both paths.
     */
    public synchronized UsbDevice closeport() {
        stopReceiverThread();
        unregisterUsbReceiver();
        if (usbConnection == null) {
            LogUtility_qcom.myLogInfo(logTag, "closeport usbConnection == null");
            if (null != this.connectionStatusCallback) {
                this.connectionStatusCallback.getStatus(ConnectionStatus.DISCONNECTED, usbDevice);
            }
            return null;
        }
        // If releaseInterface or close throws, the fields below keep their old values, yet
        // usbDevice is still cleared and the callback still fires.
        try {
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
            usbConnection = null;
            this.endpointIn = null;
            this.endpointOut = null;
            this.usbInterface = null;
            LogUtility_qcom.myLogInfo(logTag, "closeport Device closed.");
        } catch (Exception e) {
            LogUtility_qcom.myLogInfo(logTag, "closeport Exception: " + e.getMessage());
        }
        UsbDevice tempUsbDevice = this.usbDevice;
        this.usbDevice = null;
        if (null != this.connectionStatusCallback) {
            this.connectionStatusCallback.getStatus(ConnectionStatus.DISCONNECTED, tempUsbDevice);
        }
        return tempUsbDevice;
    }


    /**
     * Returns the last sendPacket result, the first non-positive one, or -10002 or -10004. Before
     * openPort the OUT size is 0, so this gives -10004 rather than sendPacket's -10001. Example
     * with a 64-byte packet and 150 bytes: 150/64 = 2 with remainder 22, so three chunks of 0–64,
     * 64–128 and 128–150.
     */
    public synchronized int sendData(byte[] bArr) {
        int outMaxPacketSize = getOutMaxPacketSize();
        if (bArr == null) {
            LogUtility_qcom.myLogInfo(logTag, "sendData bytes==null");
            return -10002;
        }
        if (bArr.length == 0) {
            LogUtility_qcom.myLogInfo(logTag, "sendData bytes==null");
            return -10002;
        }
        if (outMaxPacketSize <= 0) {
            LogUtility_qcom.myLogInfo(logTag, "sendData outMax<=0");
            return -10004;
        }
        int i = 0;
        int length = bArr.length / outMaxPacketSize;
        if (bArr.length % outMaxPacketSize > 0) {
            i = 1;
        }
        int i2 = i + length;
        // Data no longer than one packet goes out in a single sendPacket call.
        if (i2 == 1) {
            return sendPacket(bArr);
        }
        int i3 = 0;
        for (int i4 = 0; i4 < i2; i4++) {
            if (i4 == i2 - 1) {
                byte[] copyOfRange = Arrays.copyOfRange(bArr, i4 * outMaxPacketSize, bArr.length);
                i3 = sendPacket(copyOfRange);
                LogUtility_qcom.myLogInfo(logTag, "sendData 第" + i4 + "次发送 result=" + i3);
                if (i3 <= 0) {
                    return i3;
                }
            } else {
                byte[] copyOfRange2 = Arrays.copyOfRange(bArr, i4 * outMaxPacketSize, (i4 * outMaxPacketSize) + outMaxPacketSize);
                i3 = sendPacket(copyOfRange2);
                LogUtility_qcom.myLogInfo(logTag, "sendData 第" + i4 + "次发送 result=" + i3);
                if (i3 <= 0) {
                    return i3;
                }
                // Pause of 5 ms between full chunks; there is no pause after the final chunk.
                SystemClock.sleep(5);
            }
        }
        return i3;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return this.usbConnection;
    }

    @Override
    public ConnectionStatus getConnectionStatus() {
        // Always null, so callers must not rely on this for state.
        return null;
    }

    public synchronized void init(Context context) {
        this.context = context;
        // "usb" is the UsbManager service name.
        this.usbManager = (UsbManager) context.getSystemService("usb");
    }

    /**
     * The argument is the bulkTransfer timeout in milliseconds. At most one packet is read per
     * call, and the result is a fresh copy of the received bytes, or null when not open, on
     * timeout or on error.
     */
    public byte[] readData(int i) {
        UsbDeviceConnection connection = this.usbConnection;
        UsbEndpoint endpoint = this.endpointIn;
        if (connection == null || endpoint == null) {
            return null;
        }
        // Cleared before each transfer so stale bytes from an earlier packet never remain in the
        // buffer.
        Arrays.fill(this.receiveBuffer, (byte) 0);
        int bulkTransfer = connection.bulkTransfer(endpoint, this.receiveBuffer, this.receiveBuffer.length, i);
        LogUtility_qcom.myLogInfo(logTag, " readData len： " + bulkTransfer + "  receiveytes.l=" + this.receiveBuffer.length);
        if (bulkTransfer <= 0) {
            return null;
        }
        byte[] copyOfRange = Arrays.copyOfRange(this.receiveBuffer, 0, bulkTransfer);
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogInfo(logTag, " ReceiverData： " + StringUtility.bytesHexString(copyOfRange, copyOfRange.length));
        }
        return copyOfRange;
    }

    /**
     * Returns -10001 when not open, -10002 for null data and -10003 for data longer than one
     * packet. Otherwise the data is zero-padded to a full packet and sent with a 500 ms timeout,
     * so a 22-byte chunk with a 64-byte packet sends 64 bytes and returns 64 on success.
     */
    public final int sendPacket(byte[] bArr) {
        LogUtility_qcom.myLogInfo(logTag, "send");
        if (this.usbConnection == null || this.endpointOut == null) {
            LogUtility_qcom.myLogInfo(logTag, "send usbConnection==null || usbEndpointOut==null");
            return -10001;
        }

        int outMaxPacketSize = getOutMaxPacketSize();
        if (bArr == null) {
            LogUtility_qcom.myLogInfo(logTag, "send bytes==null");
            return -10002;
        } else if (bArr.length > outMaxPacketSize) {
            LogUtility_qcom.myLogInfo(logTag, "send  bytes.length=" + bArr.length + "  ,outMax=" + outMaxPacketSize);
            return -10003;
        } else {
            byte[] bArr2 = new byte[outMaxPacketSize];
            System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
            LogUtility_qcom.myLogInfo(logTag, "send data==================================>");
            LogUtility_qcom.myLogInfo(logTag, "send data=" + StringUtility.bytesHexString(bArr2, outMaxPacketSize));
            int bulkTransfer = this.usbConnection.bulkTransfer(this.endpointOut, bArr2, outMaxPacketSize, 500);
            LogUtility_qcom.myLogInfo(logTag, "send result=" + bulkTransfer);
            return bulkTransfer;
        }
    }

    /**
     * 0 means no OUT endpoint; sendData turns that into -10004 and sendPacket treats every packet
     * as too long.
     */
    public final int getOutMaxPacketSize() {
        if (this.endpointOut == null) {
            return 0;
        }
        int maxPacketSize = this.endpointOut.getMaxPacketSize();
        LogUtility_qcom.myLogInfo(logTag, "usbEndpointOut   inMax=" + maxPacketSize);
        return maxPacketSize;
    }

    public final int getInMaxPacketSize() {
        if (this.endpointIn == null) {
            return 0;
        }
        int maxPacketSize = this.endpointIn.getMaxPacketSize();
        LogUtility_qcom.myLogInfo(logTag, "usbEndpointIn   inMax=" + maxPacketSize);
        return maxPacketSize;
    }

    /**
     * Runs until receiving turns false or the port replaces or clears receiverThread.
     */
    public class ReceiverThread extends Thread {
        public ReceiverThread() {
        }

        @Override
        public void run() {
            // The 200 ms read timeout makes each pass return regularly, so both exit conditions
            // are rechecked.
            while (receiving && Pl2302UsbPort.this.receiverThread == this) {
                try {
                    byte[] readData = Pl2302UsbPort.this.readData(200);
                    // Timeouts and empty reads give null and are dropped without a callback.
                    if (readData != null && dataCallback != null) {
                        dataCallback.getData(readData);
                    }
                } catch (Exception e) {
                    // Errors are logged and the loop continues, so one failed read does not stop
                    // receiving.
                    LogUtility_qcom.myLogInfo(logTag, "ReceiverData == ex=" + e.toString());
                }
            }
        }
    }

    /**
     * Safe to call repeatedly: the intent and receiver are each created only while null.
     */
    public final void registerUsbReceiver(Context context) {
        if (this.permissionIntent == null) {
            Intent permissionRequest = new Intent("com.rscja.USB_PERMISSION");
            // Setting the package makes the permission broadcast go only to this app.
            permissionRequest.setPackage(context.getPackageName());
            // From Android 12 a PendingIntent must declare mutability. Mutable lets the system add
            // the grant extra that UsbReceiver reads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                this.permissionIntent = PendingIntent.getBroadcast(context, 0, permissionRequest, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                this.permissionIntent = PendingIntent.getBroadcast(context, 0, permissionRequest, 0);
            }
        }
        if (this.usbReceiver == null) {
            this.usbReceiver = new UsbReceiver();
            IntentFilter intentFilter = new IntentFilter("com.rscja.USB_PERMISSION");
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            // From Android 13 a runtime receiver must state whether it is exported; this one is
            // registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this.usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this.usbReceiver, intentFilter);
            }
        }
    }

    /**
     * Clearing permissionIntent makes the next registerUsbReceiver build a new one. Unregistering
     * uses the context stored by init.
     */
    public final void unregisterUsbReceiver() {
        this.permissionIntent = null;
        UsbReceiver usbReceiver = this.usbReceiver;
        if (usbReceiver != null) {
            this.context.unregisterReceiver(usbReceiver);
            this.usbReceiver = null;
        }
    }

    /**
     * A second thread is never started while one is still referenced.
     */
    public final void startReceiverThread() {
        LogUtility_qcom.myLogInfo(logTag, "startReceiverThread receiverDataThread=" + this.receiverThread + " isAutoReceive=" + this.autoReceive);
        if (this.receiverThread == null && this.autoReceive) {
            this.receiving = true;
            this.receiverThread = new ReceiverThread();
            this.receiverThread.start();
        }
    }

    /**
     * Does not wait for the thread; it exits once its current readData returns and it sees the
     * cleared flag or field.
     */
    public final void stopReceiverThread() {
        this.receiving = false;
        if (this.receiverThread != null) {
            this.receiverThread.interrupt();
            this.receiverThread = null;
        }
    }

    /**
     * Gets UsbManager from the given context instead of the usbManager field, so it works before
     * init with a non-null context.
     */
    public final boolean hasUsbPermission(Context context, UsbDevice usbDevice) {
        if (context == null) {
            return false;
        }
        return ((UsbManager) context.getSystemService("usb")).hasPermission(usbDevice);
    }


    /**
     * 请求USB权限
     *
     * @param context          上下文
     * @param usbDevice        USB设备
     * @param permissionIntent 请求结果的接收广播，为null时不请求权限
     */
    public final void requestUsbPermission(Context context, UsbDevice usbDevice, PendingIntent permissionIntent) {
        if (context == null || usbDevice == null) {
            return;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService("usb");
        if (usbManager.hasPermission(usbDevice))
            LogUtility_qcom.myLogInfo(logTag, "requestPermission 已经获取到权限");
        else if (permissionIntent != null) {
            usbManager.requestPermission(usbDevice, permissionIntent);
            LogUtility_qcom.myLogInfo(logTag, "requestPermission 请求USB权限");
        } else
            LogUtility_qcom.myLogInfo(logTag, "requestPermission 请注册USB广播");
    }

    /**
     * Only the detach action changes state; attach and permission results are just logged.
     */
    public class UsbReceiver extends BroadcastReceiver {
        public UsbReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtility_qcom.myLogInfo(logTag, "UsbReceiver action:" + action);
            // A detach broadcast that carries the open device closes this port.
            if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                LogUtility_qcom.myLogInfo(logTag, "usb拔出");
                // "device" is the UsbManager extra holding the detached UsbDevice.
                UsbDevice usbDevice = intent.getParcelableExtra("device");
                // Detaching any other device leaves this port open.
                if (usbDevice != null && usbDevice.equals(Pl2302UsbPort.this.usbDevice)) {
                    closeport();
                }
            } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                LogUtility_qcom.myLogInfo(logTag, "usb插入");
            } else if ("com.rscja.USB_PERMISSION".equals(action)) {
                // "permission" is the UsbManager extra telling whether the user granted access,
                // false when absent.
                boolean z = intent.getBooleanExtra("permission", false);
                LogUtility_qcom.myLogInfo(logTag, "usb 获取权限返回 permission= " + z);
                if (z) {
                    LogUtility_qcom.myLogInfo(logTag, "申请usb权限通过");
                } else {
                    LogUtility_qcom.myLogInfo(logTag, "申请usb权限失败");
                }
            }
        }
    }

}
