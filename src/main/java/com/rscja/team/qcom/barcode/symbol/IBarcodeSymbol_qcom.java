package com.rscja.team.qcom.barcode.symbol;

/**
 * Maps a decode engine's own symbology id onto the shared numbering of BarcodeSymbolUtility.
 */
public interface IBarcodeSymbol_qcom {

    int getNewSymbolId(int symbolId);
}
