package com.rscja.deviceapi.exception;

/**
 * Thrown when the key verification of an RFID tag fails.
 */
public class RFIDVerificationException extends Exception {
}
