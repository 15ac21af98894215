package com.rscja.deviceapi.exception;

/**
 * Thrown when the low battery listener cannot be set on this device.
 */
public class LowBatteryException extends Exception {

    public LowBatteryException(String message) {
        super(message);
    }
}
