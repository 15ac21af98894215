package com.rscja.team.mtk.barcode.symbol;

/**
 * Maps a decode engine's own symbology id onto the shared numbering of BarcodeSymbolUtility.
 */
public interface IBarcodeSymbol_mtk {

    int getNewSymbolId(int symbolId);
}
