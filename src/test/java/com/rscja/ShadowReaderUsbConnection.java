package com.rscja;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Test shadow: a USB connection whose bulk endpoints reach a reader stand-in. What goes out on
 * the OUT endpoint is written to the reader; its answer comes in on the IN endpoint, and the OUT
 * transfer returns once the app's reading thread has taken the answer and gone back to reading.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowReaderUsbConnection extends ShadowUsbDeviceConnection {

    /** The reader at the far end of the connections the test opens. */
    public static volatile ReaderLink link;

    private final LinkedBlockingDeque<byte[]> in = new LinkedBlockingDeque<>();
    private int reads;
    private int readsWhenDrained;

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return read(buffer, length, timeout);
        }
        byte[] answer;
        try {
            answer = link.write(Arrays.copyOf(buffer, length));
        } catch (IOException e) {
            return -1;
        }
        if (answer.length > 0) {
            synchronized (this) {
                in.add(answer);
                long end = System.currentTimeMillis() + 2000;
                while ((!in.isEmpty() || reads <= readsWhenDrained) && System.currentTimeMillis() < end) {
                    try {
                        wait(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        return length;
    }

    private int read(byte[] buffer, int length, int timeout) {
        synchronized (this) {
            reads++;
            notifyAll();
        }
        byte[] chunk;
        try {
            chunk = in.pollFirst(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return -1;
        }
        if (chunk == null) {
            return -1;
        }
        int n = Math.min(length, chunk.length);
        System.arraycopy(chunk, 0, buffer, 0, n);
        synchronized (this) {
            if (n < chunk.length) {
                in.addFirst(Arrays.copyOfRange(chunk, n, chunk.length));
            } else if (in.isEmpty()) {
                readsWhenDrained = reads;
            }
        }
        return n;
    }
}
