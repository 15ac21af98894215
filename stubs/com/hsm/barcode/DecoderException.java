/*
 * Stand-in of the Honeywell imager SDK's DecoderException: a decode library error with its code.
 */
package com.hsm.barcode;

public class DecoderException extends Exception {
    private final int errorCode;

    public DecoderException(int errorCode) {
        super("decoder error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
