/*
 * Turns a one-character symbology code, passed as its int character value, into the program's
 * common symbol id through a fixed switch table. Callers get the shared mapper from getInstance
 * and then call getNewSymbolId. A code with no table entry is logged together with symbolName and
 * returned as -1. HoneywellSymbolCodes gives named int constants for character values of this
 * kind.
 */
package com.rscja.team.qcom.barcode.symbol;

import com.rscja.custom.QcomLogUtil;

/**
 * 霍尼 条码id转换
 */
public class HoneywellSymbolMapper implements IBarcodeSymbol_qcom {
    /**
     * Null until getInstance first runs; after that it holds the one mapper every caller receives.
     */
    public static HoneywellSymbolMapper instance;

    /**
     * Method-level synchronization makes the check-and-create step atomic, so only the first call
     * constructs the mapper.
     */
    public static synchronized HoneywellSymbolMapper getInstance() {
        if (instance == null) {
            synchronized (HoneywellSymbolMapper.class) {
                if (instance == null) {
                    instance = new HoneywellSymbolMapper();
                }
            }
        }
        return instance;
    }

    /**
     * Each constant is the ASCII code point of the character in its name. For example, CHAR_COMMA
     * 0x2C equals ',' and CHAR_UPPER_A 0x41 equals 'A', so these values are the same numbers that
     * the char case labels in getNewSymbolId compare against.
     */
    public static final class HoneywellSymbolCodes {
        //<editor-fold desc="symbol Codes">
        public static final int CHAR_UPPER_A = 0x41;
        public static final int CHAR_UPPER_B = 0x42;
        public static final int CHAR_UPPER_C = 0x43;
        public static final int CHAR_UPPER_D = 0x44;
        public static final int CHAR_UPPER_E = 0x45;
        public static final int CHAR_UPPER_H = 0x48;
        public static final int CHAR_UPPER_I = 0x49;
        public static final int CHAR_UPPER_J = 0x4A;
        public static final int CHAR_UPPER_K = 0x4B;
        public static final int CHAR_UPPER_L = 0x4C;
        public static final int CHAR_UPPER_M = 0x4D;
        public static final int CHAR_UPPER_N = 0x4E;
        public static final int CHAR_UPPER_P = 0x50;
        public static final int CHAR_UPPER_Q = 0x51;
        public static final int CHAR_UPPER_R = 0x52;
        public static final int CHAR_UPPER_T = 0x54;
        public static final int CHAR_UPPER_V = 0x56;
        public static final int CHAR_UPPER_Y = 0x59;
        public static final int CHAR_LOWER_A = 0x61;
        public static final int CHAR_LOWER_B = 0x62;
        public static final int CHAR_LOWER_C = 0x63;
        public static final int CHAR_LOWER_D = 0x64;
        public static final int CHAR_LOWER_E = 0x65;
        public static final int CHAR_LOWER_F = 0x66;
        public static final int CHAR_LOWER_G = 0x67;
        public static final int CHAR_LOWER_H = 0x68;
        public static final int CHAR_LOWER_I = 0x69;
        public static final int CHAR_LOWER_J = 0x6A;
        public static final int CHAR_LOWER_L = 0x6C;
        public static final int CHAR_LOWER_M = 0x6D;
        public static final int CHAR_LOWER_Q = 0x71;
        public static final int CHAR_LOWER_R = 0x72;
        public static final int CHAR_LOWER_S = 0x73;
        public static final int CHAR_LOWER_T = 0x74;
        public static final int CHAR_LOWER_W = 0x77;
        public static final int CHAR_LOWER_X = 0x78;
        public static final int CHAR_LOWER_Y = 0x79;
        public static final int CHAR_LOWER_Z = 0x7A;
        public static final int CHAR_COMMA = 0x2C;
        public static final int CHAR_LEFT_BRACE = 0x7B;
        public static final int CHAR_RIGHT_BRACE = 0x7D;
        public static final int CHAR_LESS_THAN = 0x3C;
        public static final int CHAR_QUESTION = 0x3F;
        //</editor-fold>
    }

    /**
     * Passed as the last argument of the failure log call in getNewSymbolId.
     */
    public String symbolName = "HoneywellBarcodeSymbol";

    @Override
    public int getNewSymbolId(int symbolId) {
        // -1 serves as the no-match marker. It cannot be 0, because 'z' is a real entry that maps
        // to 0.
        int mresult = -1;
        // The char labels widen to int, so symbolId must be the character's numeric code: 'a' (97)
        // gives 1 while 'A' (65) gives 16. Upper and lower case are separate entries. Each listed
        // character maps to a different id, so no two inputs share an output.
        switch (symbolId) {
            case ',':
                mresult = 37;
                break;
            case '}':
                mresult = 40;
                break;
            case '<':
                mresult = 28;
                break;
            case '?':
                mresult = 26;
                break;
            case 'e':
                mresult = 45;
                break;
            case 'z':
                mresult = 0;
                break;
            case 'y':
                mresult = 38;
                break;
            case 'm':
                mresult = 27;
                break;
            case 'c':
                mresult = 12;
                break;
            case 'J':
                mresult = 19;
                break;
            case 'b':
                mresult = 4;
                break;
            case 'r':
                mresult = 11;
                break;
            case 's':
                mresult = 25;
                break;
            case 'K':
                mresult = 21;
                break;
            case 'i':
                mresult = 5;
                break;
            case 'Y':
                mresult = 41;
                break;
            case 'L':
                mresult = 20;
                break;
            case 'R':
                mresult = 10;
                break;
            case 'x':
                mresult = 9;
                break;
            case 't':
                mresult = 22;
                break;
            case 'j':
                mresult = 3;
                break;
            case 'N':
                mresult = 34;
                break;
            case 'l':
                mresult = 36;
                break;
            case 'B':
                mresult = 14;
                break;
            case 'g':
                mresult = 23;
                break;
            case 'C':
                mresult = 15;
                break;
            case 'Q':
                mresult = 42;
                break;
            case 'h':
                mresult = 2;
                break;
            case 'M':
                mresult = 32;
                break;
            case 'T':
                mresult = 24;
                break;
            case 'a':
                mresult = 1;
                break;
            case 'D':
                mresult = 6;
                break;
            case 'V':
                mresult = 35;
                break;
            case 'E':
                mresult = 13;
                break;
            case 'I':
                mresult = 31;
                break;
            case 'P':
                mresult = 33;
                break;
            case 'w':
                mresult = 29;
                break;
            case 'q':
                mresult = 18;
                break;
            case 'A':
                mresult = 16;
                break;
            case 'H':
                mresult = 30;
                break;
            case 'd':
                mresult = 7;
                break;
            case '{':
                mresult = 39;
                break;
        }
        // Only logs the miss; the -1 sentinel is still returned, so callers must handle that value
        // themselves.
        if (mresult == -1) {
            QcomLogUtil.log("获取转换id失败,原始symbolId=", symbolId, symbolName);
        }
        return mresult;
    }
}
