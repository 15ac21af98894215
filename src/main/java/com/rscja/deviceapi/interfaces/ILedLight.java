package com.rscja.deviceapi.interfaces;

/**
 * The device's LED: on, off, and whether it is on.
 */
public interface ILedLight {
    boolean open();

    boolean close();

    boolean isPowerOn();
}
