package com.rscja.deviceapi.exception;

/**
 * Thrown when no RFID tag is found for the operation.
 */
public class RFIDNotFoundException extends Exception {
}
