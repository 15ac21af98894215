package com.rscja;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Test shadow: a USB-to-serial bridge whose bulk endpoints are the two directions of a serial
 * line to a reader stand-in listening on 127.0.0.1 at {@link #port}. Bytes go out as they are
 * written and come in as the reader sends them, reports included.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbSerialLink extends ShadowUsbDeviceConnection {

    public static volatile int port;
    private Socket socket;

    private synchronized Socket socket() throws IOException {
        if (socket == null) {
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
        }
        return socket;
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
