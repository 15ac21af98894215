/*
 * Stand-in of the Honeywell imager SDK's SymbologyConfig: the settings of one symbology.
 */
package com.hsm.barcode;

public class SymbologyConfig {
    public int symID;
    public int Mask;
    public int Flags;
    public int MinLength;
    public int MaxLength;

    public SymbologyConfig(int symID) {
        this.symID = symID;
    }
}
