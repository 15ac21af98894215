package com.rscja.deviceapi.exception;

/**
 * Thrown when reading an RFID tag fails.
 */
public class RFIDReadFailureException extends Exception {
}
