package com.rscja.deviceapi.interfaces;

/**
 * Names the symbology of a decoded barcode by its code id.
 */
public interface IBarcodeSymbolUtility {

    String getBarcodeName(int symbology);
}
