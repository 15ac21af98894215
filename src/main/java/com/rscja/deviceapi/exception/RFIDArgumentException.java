package com.rscja.deviceapi.exception;

/**
 * Thrown when an RFID operation is given an invalid parameter.
 */
public class RFIDArgumentException extends Exception {

    public RFIDArgumentException(String message) {
        super(message);
    }
}
