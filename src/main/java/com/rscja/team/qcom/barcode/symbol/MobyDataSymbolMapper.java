/*
 * Maps four-digit numeric symbology codes between 9900 and 9980 onto the program's common symbol
 * ids with a fixed switch. Codes with no entry are logged together with symbolName and come back
 * as -1. The mapper is shared through getInstance.
 */
package com.rscja.team.qcom.barcode.symbol;

import com.rscja.custom.QcomLogUtil;

/**
 * MobyData
 */
public class MobyDataSymbolMapper implements IBarcodeSymbol_qcom {
    public static MobyDataSymbolMapper instance;

    /**
     * Synchronized as a whole, so only the first call creates the mapper and later calls return
     * it.
     */
    public static synchronized MobyDataSymbolMapper getInstance() {
        if (instance == null) {
            synchronized (MobyDataSymbolMapper.class) {
                if (instance == null) {
                    instance = new MobyDataSymbolMapper();
                }
            }
        }
        return instance;
    }

    public String symbolName = "MobyDataBarcodeSymbol";

    @Override
    public int getNewSymbolId(int symbolId) {
        // -1 means not found. It cannot be 0, because 9948 maps to 0 as a real result.
        int newSymbolId = -1;
        // Every listed input is even, so an odd code such as 9901 falls through to -1. Two inputs
        // share an output: 9912 and 9966 both give 45.
        switch (symbolId) {
            case 9900:
                newSymbolId = 43;
                break;
            case 9902:
                newSymbolId = 11;
                break;
            case 9904:
                newSymbolId = 3;
                break;
            case 9906:
                newSymbolId = 4;
                break;
            case 9908:
                newSymbolId = 5;
                break;
            case 9910:
                newSymbolId = 1;
                break;
            case 9912:
                newSymbolId = 45;
                break;
            case 9914:
                newSymbolId = 6;
                break;
            case 9930:
                newSymbolId = 25;
                break;
            case 9942:
                newSymbolId = 10;
                break;
            case 9944:
                newSymbolId = 9;
                break;
            case 9948:
                newSymbolId = 0;
                break;
            case 9960:
                newSymbolId = 23;
                break;
            case 9964:
                newSymbolId = 27;
                break;
            case 9966:
                newSymbolId = 45;
                break;
            case 9970:
                newSymbolId = 2;
                break;
            case 9972:
                newSymbolId = 36;
                break;
            case 9980:
                newSymbolId = 50;
                break;
        }
        // The miss is logged, and -1 is kept as the return value.
        if (newSymbolId == -1) {
            QcomLogUtil.log("获取转换id失败,原始symbolId=", symbolId, symbolName);
        }
        return newSymbolId;
    }
}
