/*
 * Maps barcode AIM identifier strings to integer symbol codes through one lazily created shared
 * instance. getSymbolCode does the lookup with a single string switch and keeps no state.
 * getNewSymbolId returns its argument unchanged.
 */
package com.rscja.team.mtk.barcode.symbol;

public class MtkBarcodeSymbol implements IBarcodeSymbol_mtk {
    public String tag = "DlBarcodeSymbol";
    /**
     * Public and static, so code outside getInstance can also read or replace the shared instance.
     */
    public static MtkBarcodeSymbol instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static synchronized MtkBarcodeSymbol getInstance() {
        if (instance == null) {
            synchronized (MtkBarcodeSymbol.class) {
                if (instance == null) {
                    instance = new MtkBarcodeSymbol();
                }
            }
        }
        return instance;
    }


    /**
     * Identity mapping: 12 in gives 12 out, so callers can pass a symbol id through without
     * translation.
     */
    @Override public int getNewSymbolId(int symbolId) {
        return symbolId;
    }

    /***************************
     * 获取条码的类型
     * @param symbology :条码AIMID
     * return :返回条码的类型，返回值类型Symbol：DL的条码符号ID
     */
    public int getSymbolCode(String symbology) {
        // Stays -1 for any identifier that no case matches, including the empty string, so callers
        // can treat -1 as unknown.
        int symbol = -1;
        // Matching is exact and case-sensitive, so "]E0" gives 6 while "]e0" gives 31. A null
        // symbology throws NullPointerException from the switch.
        switch (symbology) {
            case "]E0":
                symbol = 6;
                break;
            case "]E3":
                symbol = 7;
                break;
            // "]E4" shares code 6 with "]E0", while "]E3" between them gives 7.
            case "]E4":
                symbol = 6;
                break;
            case "]A0":
            case "]A1":
            case "]A3":
            case "]A4":
            case "]A5":
            case "]A7":
                symbol = 4;
                break;
            case "]C0":
                symbol = 3;
                break;
            case "]H0":
            case "]H1":
            case "]H3":
                symbol = 2;
                break;
            case "]I0":
            case "]I1":
            case "]I3":
                symbol = 45;
                break;
            case "]K0":
                symbol = 48;
                break;
            case "]L0":
            case "]L1":
            case "]L2":
                symbol = 11;
                break;
            case "]M0":
            case "]M1":
                symbol = 23;
                break;
            case "]R0":
                symbol = 54;
                break;
            case "]S0":
                symbol = 55;
                break;
            case "]T0":
                symbol = 36;
                break;
            case "]U0":
            case "]U1":
            case "]U2":
            case "]U3":
                symbol = 9;
                break;
            case "]X0":
                symbol = 27;
                break;
            case "]d0":
            case "]d1":
            case "]d2":
            case "]d3":
            case "]d4":
            case "]d5":
            case "]d6":
                symbol = 43;
                break;
            case "]Q0":
            case "]Q1":
            case "]Q2":
            case "]Q3":
            case "]Q4":
            case "]Q5":
            case "]Q6":
                symbol = 25;
                break;
            // "]e0", "]e1", "]e2", "]e3" and "]C1" all give 31, though their cases are spread
            // through the switch. Changing that code means changing all five.
            case "]e0":
                symbol = 31;
                break;
            case "]C1":
                symbol = 31;
                break;
            case "]F0":
            case "]F2":
            case "]F4":
                symbol = 1;
                break;
            case "]e1":
                symbol = 31;
                break;
            case "]z0":
            case "]z1":
            case "]z2":
            case "]z3":
            case "]z4":
            case "]z5":
            case "]z6":
            case "]z7":
            case "]z8":
            case "]z9":
            case "]zA":
            case "]zB":
            case "]zC":
                // All thirteen "]z" identifiers, digits 0 to 9 and letters A to C, give 0. So 0 is
                // a real result, distinct from the -1 miss.
                symbol = 0;
                break;
            case "]G0":
                symbol = 5;
                break;
            case "]e2":
                symbol = 31;
                break;
            case "]e3":
                symbol = 31;
                break;
            case "]g0":
            case "]g1":
            case "]g2":
            case "]g3":
            case "]g4":
            case "]g5":
            case "]g6":
            case "]g7":
            case "]g8":
            case "]g9":
                symbol = 56;
                break;
            case "]C2":
                symbol = 52;
                break;
            case "]o2":
                symbol = 57;
                break;
            case "]C4":
                symbol = 53;
                break;
        }
        return symbol;
    }
}
