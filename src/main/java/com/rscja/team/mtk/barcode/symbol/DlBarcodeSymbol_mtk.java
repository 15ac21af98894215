/*
 * Maps barcode symbology identifiers to the decoder IDs of one scan engine, through a single
 * lazily created instance. getNewSymbolId passes IDs through unchanged. getSymbolIdByAIM
 * translates an AIM identifier string in two table steps, first to an intermediate index and then
 * to the decoder ID, with -1 marking any identifier that ends without a decoder ID. The class
 * keeps no state besides the instance and a log tag, so calls need no particular order.
 */
package com.rscja.team.mtk.barcode.symbol;

public class DlBarcodeSymbol_mtk implements IBarcodeSymbol_mtk {
    private static DlBarcodeSymbol_mtk single = null;
    private String TAG = "DlBarcodeSymbol";


    /**
     * 单例模式
     **/
    private DlBarcodeSymbol_mtk() {
    }

    /**
     * 静态方法创建实例
     * 对实例做懒加载
     **/
    public static synchronized DlBarcodeSymbol_mtk getInstance() {
        // Both the method lock and the inner class lock guard creation; every later call returns
        // the same object.
        if (single == null) {
            synchronized (DlBarcodeSymbol_mtk.class) {
                if (single == null) {
                    single = new DlBarcodeSymbol_mtk();
                }
            }
        }
        return single;
    }

    /**
     * 解码ID兼容
     * cps到dl的 // DL旧的和新的解码ID一样，不需要解码ID映射。
     */
    @Override
    public int getNewSymbolId(int cpsDecodeId) {
        // Any value, including negative ones, comes back unchanged.
        return cpsDecodeId;
    }


    /**
     * Returns -1 for an unknown AIM string and also for identifiers whose index has no decoder
     * entry: ]C4, ]S0, ]P0, ]K0 and ]gm map to 11, 12, 13, 19 and 24, none of which appear in the
     * second switch.
     */
    public int getSymbolIdByAIM(String aimId) {
        // 先将AIM标识映射为中间序号，再由序号映射为解码ID
        int char2Type = -1;
        int newSymbolId = -1;
        // Matching is exact and case-sensitive: ]E0 gives index 4 and decoder ID 13, while ]e0
        // gives index 17 and ID 38. A null aimId throws NullPointerException from the string
        // switch.
        switch (aimId) {
            case "]C2":
                char2Type = 10;
                break;
            case "]C4":
                char2Type = 11;
                break;
            case "]E0":
                char2Type = 4;
                break;
            case "]E3":
                char2Type = 3;
                break;
            case "]E4":
                char2Type = 2;
                break;
            case "]X0":
                char2Type = 6;
                break;
            case "]Am":
                char2Type = 7;
                break;
            case "]Im":
                char2Type = 5;
                break;
            case "]C0":
                char2Type = 0;
                break;
            case "]C1":
                char2Type = 1;
                break;
            case "]G0":
                char2Type = 9;
                break;
            case "]S0":
                char2Type = 12;
                break;
            case "]P0":
                char2Type = 13;
                break;
            case "]Fm":
                char2Type = 8;
                break;

            case "]K0":
                char2Type = 19;
                break;

            case "]Lm":
                char2Type = 20;
                break;

            case "]Qm":
                char2Type = 21;
                break;

            case "]dm":
                char2Type = 22;
                break;
            case "]T0":
                char2Type = 18;
                break;
            case "]e0":
                char2Type = 17;
                break;
            case "]Mm":
                char2Type = 15;
                break;
            case "]em":
                char2Type = 16;
                break;
            case "]Um":
                char2Type = 23;
                break;
            case "]L0":
                char2Type = 25;
                break;

            case "]gm":
                char2Type = 24;
                break;
            case "]Q1":
                char2Type = 26;
                break;
            case "]Hm":
                char2Type = 14;
                break;
            default:
                break;
        }

        // Indices 1 and 16 share ID 31, so ]C1 and ]em give the same result.
        switch (char2Type) {
            case 0:
                newSymbolId = 3;
                break;
            case 1:
            case 16:
                newSymbolId = 31;
                break;
            case 2:
                newSymbolId = 6;
                break;
            case 3:
                newSymbolId = 7;
                break;
            case 4:
                newSymbolId = 13;
                break;
            case 5:
                newSymbolId = 45;
                break;
            case 6:
                newSymbolId = 27;
                break;
            case 7:
                newSymbolId = 4;
                break;
            case 8:
                newSymbolId = 1;
                break;
            case 9:
                newSymbolId = 5;
                break;
            case 10:
                newSymbolId = 52;
                break;
            case 14:
                newSymbolId = 2;
                break;
            case 15:
                newSymbolId = 23;
                break;
            case 17:
                newSymbolId = 38;
                break;
            case 18:
                newSymbolId = 36;
                break;
            case 20:
                newSymbolId = 11;
                break;
            case 21:
                newSymbolId = 25;
                break;
            case 22:
                newSymbolId = 43;
                break;
            case 23:
                newSymbolId = 9;
                break;
            case 25:
                newSymbolId = 10;
                break;
            case 26:
                newSymbolId = 51;
                break;
            default:
                break;

        }


        // newSymbolId starts at -1, so a miss in either switch falls through to -1.
        return newSymbolId;
    }
}
