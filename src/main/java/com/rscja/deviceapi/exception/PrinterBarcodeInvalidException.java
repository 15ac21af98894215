package com.rscja.deviceapi.exception;

/**
 * Thrown by the printer when the barcode data or its length is invalid for the barcode type.
 */
public class PrinterBarcodeInvalidException extends Exception {

    public PrinterBarcodeInvalidException(String message) {
        super(message);
    }
}
