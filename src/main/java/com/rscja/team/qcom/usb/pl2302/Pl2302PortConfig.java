package com.rscja.team.qcom.usb.pl2302;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * Serial line of a PL2303 USB-to-serial bridge, set with the class requests the chip takes:
 * 115200 baud, 8 data bits, no parity, one stop bit, then DTR and RTS raised.
 */
public class Pl2302PortConfig {
    private final UsbDeviceConnection connection;

    public Pl2302PortConfig(UsbDeviceConnection connection) {
        this.connection = connection;
    }

    public void setParameters() throws IOException {
        if (connection == null) {
            throw new IOException("no connection");
        }
        // SET_LINE_CODING: baud rate little-endian, stop bits, parity, data bits
        int baudRate = 115200;
        byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24), 0, 0, 8};
        if (connection.controlTransfer(0x21, 0x20, 0, 0, lineCoding, lineCoding.length, 1000) < 0) {
            throw new IOException("set line coding failed");
        }
        // SET_CONTROL_LINE_STATE: DTR | RTS
        if (connection.controlTransfer(0x21, 0x22, 0x03, 0, null, 0, 1000) < 0) {
            throw new IOException("set control line state failed");
        }
    }
}
