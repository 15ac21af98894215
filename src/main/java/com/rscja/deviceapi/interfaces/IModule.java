package com.rscja.deviceapi.interfaces;

import android.content.Context;

/**
 * The serial modules of the device (UHF, infrared, barcode...): their power, GPIOs and the serial
 * port they share, or another serial port opened by path.
 */
public interface IModule {
    boolean powerOn(int module);

    boolean powerOn(Context context, int module);

    void ioctl_gpio(int pin, boolean level);

    boolean powerOff(int module);

    boolean powerOff(Context context, int module);

    boolean init(int module);

    boolean init(int module, int baudrate);

    boolean init(int module, int baudrate, int databits, int stopbits, int check);

    boolean free();

    boolean send(byte[] data);

    byte[] receive();

    byte[] receiveEx();

    int sendAndReceive(byte[] send, byte[] receive);

    boolean openSerail(String path, int baudrate, int databits, int stopbits, int parity);

    boolean closeSerail();
}
