package com.rscja;import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Test shadow: the host's USB with a USB-to-serial bridge whose bulk endpoints are the two
 * directions of a serial line to a reader stand-in listening on 127.0.0.1 at {@link #port}.
 * Bytes go out as they are written and come in as the reader sends them, reports included.
 */
@Implements(UsbDeviceConnection.class)
public class HostUsb extends ShadowUsbDeviceConnection {

    public static volatile int port;
    /** When set, the bridge's interface is held elsewhere and cannot be claimed. */
    public static volatile boolean interfaceBusy;
    private Socket socket;

    /** Plugs a bridge with one interface and bulk IN/OUT endpoints into the host. */
    public static UsbDevice attach(Context context, int vendor, int product, boolean permitted) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "serial", 255, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/00" + (product & 7), vendor, product, 0, 0, 0,
                "reader", "USB-Serial", "1.0", new UsbConfiguration[]{configuration}, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    private synchronized Socket socket() throws IOException {
        if (socket == null) {
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
        }
        return socket;
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return !interfaceBusy;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                socket().getOutputStream().write(buffer, 0, length);
                return length;
            }
            Socket s = socket();
            s.setSoTimeout(Math.max(timeout, 1));
            InputStream in = s.getInputStream();
            return in.read(buffer, 0, length);
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
