package com.rscja.barcode;

/**
 * Hardware information of the 2D barcode engine.
 */
public interface IBarcode2DSHardwareInfo {

    String getEngineName();

    String getManufactor();

    String getEngineExtrasInfo();
}
