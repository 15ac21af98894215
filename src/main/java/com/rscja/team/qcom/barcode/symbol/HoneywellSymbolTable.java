/*
 * Converts a one-character code, passed as an int, into a common numeric id, and returns -1 for
 * any code it does not know. There is one shared instance, which getInstance creates on first use.
 * The nested class holds the character values that getNewSymbolId uses as switch cases. Upper and
 * lower case letters are separate codes, so 0x61 gives 1 while 0x41 gives 16.
 */
package com.rscja.team.qcom.barcode.symbol;

import com.rscja.team.qcom.utility.LogUtility_qcom;

public class HoneywellSymbolTable implements IBarcodeSymbol_qcom {
    
    /**
     * Set only inside getInstance. The constructor is private.
     */
    private static HoneywellSymbolTable instance;
    /**
     * Prefixes the debug message written when a code has no mapping.
     */
    private String logTag = "HoneywellBarcodeSymbol";
    /**
     * Each field is named after the character its value codes, for example charLowerZ is 0x7a
     * ('z'); the switch uses only the values.
     */
    private static final class HoneywellCharCodes {
		public static final int charLowerZ = 0x7a;
		public static final int charLowerA = 0x61;
		public static final int charLowerH = 0x68;
		public static final int charLowerJ = 0x6a;
		/**
		 * Not every code is a letter. Punctuation values such as 0x3c, 0x3f, 0x2c, 0x7b and 0x7d
		 * also have their own cases.
		 */
		public static final int charLessThan = 0x3c;
		public static final int charLowerB = 0x62;
		public static final int charLowerL = 0x6c;
		public static final int charLowerI = 0x69;
		public static final int charUpperD = 0x44;
		public static final int charLowerD = 0x64;
		public static final int charLowerE = 0x65;
		public static final int charLowerX = 0x78;
		public static final int charUpperR = 0x52;
		public static final int charLowerR = 0x72;
		public static final int charLowerS = 0x73;
		public static final int charLowerC = 0x63;
		public static final int charUpperE = 0x45;
		public static final int charUpperB = 0x42;
		public static final int charUpperN = 0x4e;
		public static final int charUpperC = 0x43;
		public static final int charUpperA = 0x41;
		/**
		 * charLowerF has no case in getNewSymbolId, so this code gives -1.
		 */
		public static final int charLowerF = 0x66;
		public static final int charLowerQ = 0x71;
		public static final int charUpperV = 0x56;
		public static final int charUpperJ = 0x4a;
		public static final int charUpperL = 0x4c;
		public static final int charUpperK = 0x4b;
		public static final int charLowerG = 0x67;
		public static final int charUpperT = 0x54;
		public static final int charLowerM = 0x6d;
		public static final int charUpperQ = 0x51;
		public static final int charQuestion = 0x3f;
		public static final int charLowerT = 0x74;
		public static final int charUpperM = 0x4d;
		public static final int charComma = 0x2c;
		public static final int charUpperI = 0x49;
		public static final int charUpperH = 0x48;
		public static final int charLowerW = 0x77;
		public static final int charUpperP = 0x50;
		public static final int charLowerY = 0x79;
		public static final int charOpenBrace = 0x7b;
		public static final int charCloseBrace = 0x7d;
		public static final int charUpperY = 0x59;
    }



    private HoneywellSymbolTable() {
    }

    /**
     * The method holds the class lock, so the first call creates the instance exactly once. Later
     * calls return the same object.
     */
    public static synchronized HoneywellSymbolTable getInstance() {
        if (instance == null) {
            synchronized (HoneywellSymbolTable.class) {
                if (instance == null) {
                    instance = new HoneywellSymbolTable();
                }
            }
        }
        return instance;
    }

    /**
     * The parameter is an int, so a char argument such as 'z' widens to 0x7a and returns 0. The
     * result does not follow code order: 0x3c gives 28 and 0x65 gives 45. No code in the switch
     * yields 8, 17, 43 or 44.
     */
    @Override
    public int getNewSymbolId(int symbolId) {
        int newSymbolId = -1;
        // The switch has no default, so an unmatched code leaves newSymbolId at -1. Each case
        // label must be a distinct constant, so adding a second constant with a value already in
        // the switch would fail to compile.
        switch (symbolId) {
        	case HoneywellCharCodes.charLowerZ:
        		// 0 is a valid result for 0x7a, so callers must test for -1, not for zero.
        		newSymbolId = 0;
        		break;
        	case HoneywellCharCodes.charLowerA:
        		newSymbolId = 1;
        		break;
        	case HoneywellCharCodes.charLowerH:
        		newSymbolId = 2;
        		break;
        	case HoneywellCharCodes.charLowerJ:
        		newSymbolId = 3;
        		break;
        	case HoneywellCharCodes.charLessThan:
        		newSymbolId = 28;
        		break;
        	case HoneywellCharCodes.charLowerB:
        		newSymbolId = 4;
        		break;
        	case HoneywellCharCodes.charLowerL:
        		newSymbolId = 36;
        		break;
        	case HoneywellCharCodes.charLowerI:
        		newSymbolId = 5;
        		break;
        	case HoneywellCharCodes.charUpperD:
        		newSymbolId = 6;
        		break;
        	case HoneywellCharCodes.charLowerD:
        		newSymbolId = 7;
        		break;
        	case HoneywellCharCodes.charLowerE:
        		newSymbolId = 45;
        		break;
        	case HoneywellCharCodes.charLowerX:
        		newSymbolId = 9;
        		break;
        	case HoneywellCharCodes.charUpperR:
        		newSymbolId = 10;
        		break;
        	case HoneywellCharCodes.charLowerR:
        		newSymbolId = 11;
        		break;
        	case HoneywellCharCodes.charLowerS:
        		newSymbolId = 25;
        		break;
        	case HoneywellCharCodes.charLowerC:
        		newSymbolId = 12;
        		break;
        	case HoneywellCharCodes.charUpperE:
        		newSymbolId = 13;
        		break;
        	case HoneywellCharCodes.charUpperB:
        		newSymbolId = 14;
        		break;
        	case HoneywellCharCodes.charUpperN:
        		newSymbolId = 34;
        		break;
        	case HoneywellCharCodes.charUpperC:
        		newSymbolId = 15;
        		break;
        	case HoneywellCharCodes.charUpperA:
        		newSymbolId = 16;
        		break;
        	case HoneywellCharCodes.charLowerQ:
        		newSymbolId = 18;
        		break;
        	case HoneywellCharCodes.charUpperV:
        		newSymbolId = 35;
        		break;
        	case HoneywellCharCodes.charUpperJ:
        		newSymbolId = 19;
        		break;
        	case HoneywellCharCodes.charUpperL:
        		newSymbolId = 20;
        		break;
        	case HoneywellCharCodes.charUpperK:
        		newSymbolId = 21;
        		break;
        	case HoneywellCharCodes.charLowerG:
        		newSymbolId = 23;
        		break;
        	case HoneywellCharCodes.charUpperT:
        		newSymbolId = 24;
        		break;
        	case HoneywellCharCodes.charLowerM:
        		newSymbolId = 27;
        		break;
        	case HoneywellCharCodes.charUpperQ:
        		newSymbolId = 42;
        		break;
        	case HoneywellCharCodes.charQuestion:
        		newSymbolId = 26;
        		break;
        	case HoneywellCharCodes.charLowerT:
        		newSymbolId = 22;
        		break;
        	case HoneywellCharCodes.charUpperM:
        		newSymbolId = 32;
        		break;
        	case HoneywellCharCodes.charComma:
        		newSymbolId = 37;
        		break;
        	case HoneywellCharCodes.charUpperI:
        		newSymbolId = 31;
        		break;
        	case HoneywellCharCodes.charUpperH:
        		newSymbolId = 30;
        		break;
        	case HoneywellCharCodes.charLowerW:
        		newSymbolId = 29;
        		break;
        	case HoneywellCharCodes.charUpperP:
        		newSymbolId = 33;
        		break;
        	case HoneywellCharCodes.charLowerY:
        		newSymbolId = 38;
        		break;
        	case HoneywellCharCodes.charOpenBrace:
        		newSymbolId = 39;
        		break;
        	case HoneywellCharCodes.charCloseBrace:
        		newSymbolId = 40;
        		break;
        	case HoneywellCharCodes.charUpperY:
        		newSymbolId = 41;
        		break;
        }

        // Only logs; the -1 is still returned to the caller.
        if (newSymbolId == -1) {
            LogUtility_qcom.myLogDebug(logTag, "获取转换id失败,原始symbolId=" + symbolId);
        }
        return newSymbolId;
    }
}
