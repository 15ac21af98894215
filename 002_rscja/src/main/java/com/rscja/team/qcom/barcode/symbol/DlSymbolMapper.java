/*
 * Converts barcode symbology identifiers in two ways. getNewSymbolId hands the incoming numeric id
 * back unchanged. toSymbolId looks up a three-character identifier string such as "]C1" in a fixed
 * table and returns its integer id, or -1 when the string is not listed. Callers share one
 * instance obtained from getInstance.
 */
package com.rscja.team.qcom.barcode.symbol;

/**
 * 大陆 现在直接返回原id
 */
public class DlSymbolMapper implements IBarcodeSymbol_qcom {
    /**
     * Stays null until the first getInstance call stores the shared mapper here.
     */
    public static DlSymbolMapper instance;

    /**
     * The whole method is synchronized, so the null check and the creation run under one lock.
     * Concurrent first calls therefore still create only one instance, and every later call
     * returns that same object.
     */
    public static synchronized DlSymbolMapper getInstance() {
        if (instance == null) {
            synchronized (DlSymbolMapper.class) {
                if (instance == null) {
                    instance = new DlSymbolMapper();
                }
            }
        }
        return instance;
    }

    public String symbolName = "DlBarcodeSymbol";

    @Override
    public int getNewSymbolId(int symbolId) {
        int mresult;
        // Identity mapping: an input of 31 comes back as 31. No value is rejected or logged here.
        mresult = symbolId;
        return mresult;
    }

    /**
     * A switch on a String compares the exact text, so case matters: "]E0" gives 13 but "]e0"
     * gives 38. Different strings can share an id: "]C1" and "]em" both give 31, and "]Am" falls
     * through to "]G0" for 4. A null argument makes the switch throw NullPointerException.
     */
    public int toSymbolId(String s) {
        switch (s) {
            case "]C1":
                return 31;
            case "]X0":
                return 27;
            case "]T0":
                return 36;
            case "]e0":
                return 38;
            case "]em":
                return 31;
            case "]E3":
                return 7;
            case "]L0":
                return 10;
            case "]Mm":
                return 23;
            case "]dm":
                return 43;
            case "]Um":
                return 9;
            case "]Fm":
                return 1;
            case "]Hm":
                return 2;
            case "]Lm":
                return 11;
            case "]Qm":
                return 25;
            case "]Q1":
                return 51;
            case "]Im":
                return 45;
            case "]C2":
                return 5;
            case "]Am":
            case "]G0":
                return 4;
            case "]C0":
                return 3;
            case "]E4":
                return 6;
            case "]E0":
                return 13;
        }
        // Reached for any string that has no matching case.
        return -1;
    }
}
