/*
 * Stand-in of the Honeywell imager SDK's DecodeWindowing: the window of the image that is decoded.
 */
package com.hsm.barcode;

public class DecodeWindowing {
    public static class DecodeWindow {
    }
}
