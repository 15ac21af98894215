/*
 * Stand-in of the imager SDK's SymbologyConfiguration helper that applies a symbology's settings
 * to the Honeywell decode library, as the Honeywell soft decoder calls it.
 */
package com.zebra.adc.decoder;

import com.hsm.barcode.Decoder;
import com.hsm.barcode.DecoderException;
import com.hsm.barcode.SymbologyConfig;

public class SymbologyConfiguration {

    public enum BarcodeSymbologyID {
    }

    public boolean SetSymbologySettings(Decoder decoder, BarcodeSymbologyID symbologyID, SymbologyConfig config) {
        try {
            decoder.setSymbologyConfig(config);
            return true;
        } catch (DecoderException e) {
            return false;
        }
    }
}
