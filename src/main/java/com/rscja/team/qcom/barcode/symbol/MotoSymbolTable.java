/*
 * Converts an engine's numeric symbology code into a common numeric id, and returns -1 with a
 * debug log for any code it does not map. There is one shared instance, which getInstance creates
 * on first use. The nested class supplies short constants named by their own values, which
 * getNewSymbolId uses as case labels. Only the codes that have a case change the result; declaring
 * a constant does not.
 */
package com.rscja.team.qcom.barcode.symbol;

import com.rscja.team.qcom.utility.LogUtility_qcom;

public class MotoSymbolTable implements IBarcodeSymbol_qcom {
    /**
     * Set only inside getInstance. The constructor is private.
     */
    private static MotoSymbolTable instance;
    String logTag = "MotoBarcode";


    private MotoSymbolTable() {
    }

    /**
     * The class lock is held for the whole call, so the first caller creates the instance and
     * every later caller receives that same object.
     */
    public static synchronized MotoSymbolTable getInstance() {
        if (instance == null) {
            synchronized (MotoSymbolTable.class) {
                if (instance == null) {
                    instance = new MotoSymbolTable();
                }
            }
        }
        return instance;
    }


    /**
     * Maps a code with one switch. For example, 8 returns 12, 1 returns 4, and 45 returns 0, so 0
     * is a valid result and only -1 signals failure.
     */
    @Override
    public int getNewSymbolId(int symbolId) {
        int newSymbolId = -1;
        // The short constants widen to int, so they work as case labels in this int switch. Any
        // int input outside the listed cases, including negative numbers and values above 10001,
        // goes to default.
        switch (symbolId) {
            case MotoShortCodes.code1:
                newSymbolId = 4;
                break;
            case MotoShortCodes.code2:
                newSymbolId = 1;
                break;
            case MotoShortCodes.code3:
                newSymbolId = 3;
                break;
            case MotoShortCodes.code4:
                newSymbolId = 44;
                break;
            case MotoShortCodes.code5:
                newSymbolId = 17;
                break;
            case MotoShortCodes.code6:
                newSymbolId = 45;
                break;
            case MotoShortCodes.code7:
                newSymbolId = 5;
                break;
            case MotoShortCodes.code8:
                newSymbolId = 12;
                break;
            case MotoShortCodes.code9:
                newSymbolId = 13;
                break;
            case MotoShortCodes.code10:
                newSymbolId = 6;
                break;
            case MotoShortCodes.code11:
                newSymbolId = 7;
                break;
            case MotoShortCodes.code12:
                newSymbolId = 2;
                break;
            case MotoShortCodes.code13:
                newSymbolId = 36;
                break;
            case MotoShortCodes.code14:
                newSymbolId = 23;
                break;
            case MotoShortCodes.code15:
                newSymbolId = 46;
                break;
            case MotoShortCodes.code16:
                newSymbolId = 47;
                break;
            case MotoShortCodes.code17:
                newSymbolId = 11;
                break;
            case MotoShortCodes.code18:
                newSymbolId = 48;
                break;
            case MotoShortCodes.code20:
                newSymbolId = 49;
                break;
            case MotoShortCodes.code21:
                newSymbolId = 50;
                break;
            case MotoShortCodes.code26:
                newSymbolId = 10;
                break;
            case MotoShortCodes.code27:
                newSymbolId = 43;
                break;
            case MotoShortCodes.code28:
                newSymbolId = 25;
                break;
            case MotoShortCodes.code31:
                newSymbolId = 20;
                break;
            case MotoShortCodes.code32:
                newSymbolId = 28;
                break;
            case MotoShortCodes.code37:
                newSymbolId = 9;
                break;
            // Code 45 is the one that produces 0. Callers that treat 0 as "not found" would drop
            // this symbology.
            case MotoShortCodes.code45:
                newSymbolId = 0;
                break;
            case MotoShortCodes.code50:
                newSymbolId = 40;
                break;
            case MotoShortCodes.code52:
                newSymbolId = 32;
                break;
            case MotoShortCodes.code57:
                newSymbolId = 27;
                break;
            // Codes 90 and 10001 fall through to the same assignment, so both return 24. Because
            // of this, the result cannot be mapped back to a single input code.
            case MotoShortCodes.code90:
            case MotoShortCodes.code10001:
                newSymbolId = 24;
                break;
            case MotoShortCodes.code101:
                newSymbolId = 39;
                break;
            case MotoShortCodes.code183:
                newSymbolId = 30;
                break;
            // Codes that have a constant but no case here, such as 19, 22, 44 or 180, end up here
            // and return -1.
            default:
                break;
        }
        // The failure is only logged, and -1 is still returned, so the caller must check for it.
        if (newSymbolId == -1) {
            LogUtility_qcom.myLogDebug(logTag, "获取转换id失败,原始symbolId=" + symbolId);
        }
        return newSymbolId;
    }

    /**
     * Private, so only this class reads these values. Each value fits in a short, whose range ends
     * at 32767, so even 10001 compiles as a case label.
     */
    private static class MotoShortCodes{
        public static final short code1 = 1;
        public static final short code2 = 2;
        public static final short code3 = 3;
        public static final short code4 = 4;
        public static final short code5 = 5;
        public static final short code6 = 6;
        public static final short code7 = 7;
        public static final short code8 = 8;
        public static final short code9 = 9;
        public static final short code10 = 10;
        public static final short code11 = 11;
        public static final short code12 = 12;
        public static final short code13 = 13;
        public static final short code14 = 14;
        public static final short code15 = 15;
        public static final short code16 = 16;
        public static final short code17 = 17;
        public static final short code18 = 18;
        public static final short code19 = 19;
        public static final short code20 = 20;
        public static final short code21 = 21;
        public static final short code22 = 22;
        public static final short code23 = 23;
        public static final short code24 = 24;
        public static final short code25 = 25;
        public static final short code26 = 26;
        public static final short code27 = 27;
        public static final short code28 = 28;
        public static final short code29 = 29;
        public static final short code30 = 30;
        public static final short code31 = 31;
        public static final short code32 = 32;
        public static final short code33 = 33;
        public static final short code34 = 34;
        public static final short code35 = 35;
        public static final short code36 = 36;
        public static final short code37 = 37;
        public static final short code38 = 38;
        public static final short code39 = 39;
        public static final short code40 = 40;
        public static final short code41 = 41;
        public static final short code44 = 44;
        public static final short code45 = 45;
        public static final short code48 = 48;
        public static final short code49 = 49;
        public static final short code50 = 50;
        public static final short code52 = 52;
        public static final short code53 = 53;
        public static final short code54 = 54;
        public static final short code55 = 55;
        public static final short code56 = 56;
        public static final short code57 = 57;
        public static final short code72 = 72;
        public static final short code73 = 73;
        public static final short code74 = 74;
        public static final short code75 = 75;
        public static final short code80 = 80;
        public static final short code81 = 81;
        public static final short code82 = 82;
        public static final short code83 = 83;
        public static final short code84 = 84;
        public static final short code85 = 85;
        public static final short code86 = 86;
        public static final short code87 = 87;
        public static final short code88 = 88;
        public static final short code89 = 89;
        public static final short code90 = 90;
        public static final short code97 = 97;
        public static final short code98 = 98;
        public static final short code99 = 99;
        public static final short code100 = 100;
        public static final short code101 = 101;
        public static final short code102 = 102;
        public static final short code103 = 103;
        public static final short code104 = 104;
        public static final short code105 = 105;
        public static final short code114 = 114;
        public static final short code115 = 115;
        public static final short code136 = 136;
        public static final short code137 = 137;
        public static final short code138 = 138;
        public static final short code139 = 139;
        public static final short code144 = 144;
        public static final short code154 = 154;
        public static final short code180 = 180;
        public static final short code183 = 183;
        /**
         * The largest code and the only one above 183. It shares its result with code90 through
         * the fall-through in getNewSymbolId.
         */
        public static final short code10001 = 10001;
    }
}
