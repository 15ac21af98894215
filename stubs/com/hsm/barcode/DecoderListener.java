/*
 * Stand-in of the Honeywell imager SDK's DecoderListener: the decode library asks it whether to
 * go on decoding.
 */
package com.hsm.barcode;

public interface DecoderListener {
    boolean onKeepGoingCallback();

    boolean onMultiReadCallback();
}
