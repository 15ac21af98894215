package com.rscja.deviceapi.interfaces;

/**
 * The infrared port: open it with its serial settings, send and receive, read an electricity
 * meter's id and power, its LED.
 */
public interface IInfrared {
    boolean open();

    boolean open(int baudrate);

    boolean open(int baudrate, int parity);

    boolean open(int baudrate, int databits, int stopbits, int parity);

    boolean switchBaudrate(int baudrate, int databits, int stopbits, int parity);

    boolean close();

    boolean send(byte[] data);

    byte[] receive();

    String getIDAndPowerWithWattmeter();

    String getIDAndPowerWithWattmeter(int type);

    void openLED();

    void closeLED();

    boolean isPowerOn();
}
