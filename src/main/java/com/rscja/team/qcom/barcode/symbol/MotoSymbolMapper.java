/*
 * Translates a numeric symbology code into the program's common symbol id. MotoSymbolCodes names
 * each raw code by its decimal value, and getNewSymbolId switches over those constants, often
 * collapsing several raw codes into one output id. When no case matches, the miss is logged and
 * the raw code itself is returned instead of -1. Callers reach the single shared mapper through
 * getInstance.
 */
package com.rscja.team.qcom.barcode.symbol;

import com.rscja.custom.QcomLogUtil;

/**
 * Moto 摩托罗拉条码转换
 */
public class MotoSymbolMapper implements IBarcodeSymbol_qcom {
    /**
     * Null until getInstance first runs; it then holds the mapper that all callers share.
     */
    public static MotoSymbolMapper instance;

    /**
     * Because the method is synchronized, concurrent first calls cannot create two mappers.
     */
    public static synchronized MotoSymbolMapper getInstance() {
        if (instance == null) {
            synchronized (MotoSymbolMapper.class) {
                if (instance == null) {
                    instance = new MotoSymbolMapper();
                }
            }
        }
        return instance;
    }

    /**
     * Each constant's name gives its decimal value, and its initializer gives the same value in
     * hex: CODE_10 is 0x000a and CODE_10001 is 0x2711. Most constants are short, but CODE_193 to
     * CODE_200 are int. Both kinds work as case labels because they are compile-time constants
     * that widen to int when compared with symbolId.
     */
    public static class MotoSymbolCodes {
        //<editor-fold desc="symbol Codes">
        public static final short CODE_1 = 0x0001;
        public static final short CODE_2 = 0x0002;
        public static final short CODE_3 = 0x0003;
        public static final short CODE_4 = 0x0004;
        public static final short CODE_5 = 0x0005;
        public static final short CODE_6 = 0x0006;
        public static final short CODE_7 = 0x0007;
        public static final short CODE_8 = 0x0008;
        public static final short CODE_9 = 0x0009;
        public static final short CODE_10 = 0x000a;
        public static final short CODE_11 = 0x000b;
        public static final short CODE_12 = 0x000c;
        public static final short CODE_13 = 0x000d;
        public static final short CODE_14 = 0x000e;
        public static final short CODE_15 = 0x000f;
        public static final short CODE_16 = 0x0010;
        public static final short CODE_17 = 0x0011;
        public static final short CODE_18 = 0x0012;
        public static final short CODE_19 = 0x0013;
        public static final short CODE_20 = 0x0014;
        public static final short CODE_21 = 0x0015;
        public static final short CODE_22 = 0x0016;
        public static final short CODE_23 = 0x0017;
        public static final short CODE_24 = 0x0018;
        public static final short CODE_25 = 0x0019;
        public static final short CODE_26 = 0x001a;
        public static final short CODE_27 = 0x001b;
        public static final short CODE_28 = 0x001c;
        public static final short CODE_29 = 0x001d;
        public static final short CODE_30 = 0x001e;
        public static final short CODE_31 = 0x001f;
        public static final short CODE_32 = 0x0020;
        public static final short CODE_33 = 0x0021;
        public static final short CODE_34 = 0x0022;
        public static final short CODE_35 = 0x0023;
        public static final short CODE_36 = 0x0024;
        public static final short CODE_37 = 0x0025;
        public static final short CODE_38 = 0x0026;
        public static final short CODE_39 = 0x0027;
        public static final short CODE_40 = 0x0028;
        public static final short CODE_41 = 0x0029;
        public static final short CODE_44 = 0x002C;
        public static final short CODE_45 = 0x002D;
        public static final short CODE_46 = 0x002E;
        public static final short CODE_48 = 0x0030;
        public static final short CODE_49 = 0x0031;
        public static final short CODE_50 = 0x0032;
        public static final short CODE_52 = 0x0034;
        public static final short CODE_53 = 0x0035;
        public static final short CODE_54 = 0x0036;
        public static final short CODE_55 = 0x0037;
        public static final short CODE_56 = 0x0038;
        public static final short CODE_57 = 0x0039;
        public static final short CODE_72 = 0x0048;
        public static final short CODE_73 = 0x0049;
        public static final short CODE_74 = 0x004a;
        public static final short CODE_75 = 0x004b;
        public static final short CODE_80 = 0x0050;
        public static final short CODE_81 = 0x0051;
        public static final short CODE_82 = 0x0052;
        public static final short CODE_83 = 0x0053;
        public static final short CODE_84 = 0x0054;
        public static final short CODE_85 = 0x0055;
        public static final short CODE_86 = 0x0056;
        public static final short CODE_87 = 0x0057;
        public static final short CODE_88 = 0x0058;
        public static final short CODE_89 = 0x0059;
        public static final short CODE_90 = 0x005a;
        public static final short CODE_97 = 0x0061;
        public static final short CODE_98 = 0x0062;
        public static final short CODE_99 = 0x0063;
        public static final short CODE_100 = 0x0064;
        public static final short CODE_101 = 0x0065;
        public static final short CODE_102 = 0x0066;
        public static final short CODE_103 = 0x0067;
        public static final short CODE_104 = 0x0068;
        public static final short CODE_105 = 0x0069;
        public static final short CODE_114 = 0x0072;
        public static final short CODE_115 = 0x0073;
        public static final short CODE_136 = 0x0088;
        public static final short CODE_137 = 0x0089;
        public static final short CODE_138 = 0x008a;
        public static final short CODE_139 = 0x008b;
        public static final short CODE_144 = 0x0090;
        public static final short CODE_154 = 0x009a;
        public static final short CODE_180 = 0x00b4;
        public static final short CODE_183 = 0x00b7;
        public static final int CODE_193 = 0x00c1;
        public static final int CODE_194 = 0x00c2;
        public static final int CODE_196 = 0x00c4;
        public static final int CODE_200 = 0x00c8;
        public static final short CODE_10001 = 0x2711;
        //</editor-fold>
    }

    /**
     * Passed as the last argument of the failure log call in getNewSymbolId.
     */
    public String symbolName = "MotoBarcode";

    @Override
    public int getNewSymbolId(int symbolId) {
        // -1 only marks that no case has matched yet. It cannot be 0, because CODE_45 and CODE_46
        // map to 0.
        int newSymbolId = -1;
        // Case labels must be distinct constant values, so adding a case whose constant equals an
        // existing label will not compile. Many raw codes share one output here: for example,
        // CODE_8, CODE_72, CODE_87, CODE_103 and CODE_136 all give 12.
        switch (symbolId) {
            // CODE_1 and CODE_19 (0x13) both end up as 4.
            case MotoSymbolCodes.CODE_1:
            case MotoSymbolCodes.CODE_19:
                newSymbolId = 4;// 0x04
                break;
            case MotoSymbolCodes.CODE_2:
                newSymbolId = 1;// 0x01
                break;
            case MotoSymbolCodes.CODE_3:
                newSymbolId = 3;// 0x03
                break;
            case MotoSymbolCodes.CODE_4:
                newSymbolId = 44;// 0x2c
                break;
            case MotoSymbolCodes.CODE_5:
                newSymbolId = 17;// 0x11
                break;
            case MotoSymbolCodes.CODE_6:
                newSymbolId = 45;// 0x2d
                break;
            case MotoSymbolCodes.CODE_7:
                newSymbolId = 5;// 0x05
                break;
            case MotoSymbolCodes.CODE_8:
            case MotoSymbolCodes.CODE_72:
            case MotoSymbolCodes.CODE_87:
            case MotoSymbolCodes.CODE_103:
            case MotoSymbolCodes.CODE_136:
                newSymbolId = 12;// 0x0c
                break;
            case MotoSymbolCodes.CODE_9:
            case MotoSymbolCodes.CODE_73:
            case MotoSymbolCodes.CODE_88:
            case MotoSymbolCodes.CODE_104:
                newSymbolId = 13;// 0x0d
                break;
            // CODE_10, CODE_74, CODE_83, CODE_99 and CODE_138 all yield 6. The next group does the
            // same for 7 with a parallel set of codes.
            case MotoSymbolCodes.CODE_10:
            case MotoSymbolCodes.CODE_74:
            case MotoSymbolCodes.CODE_83:
            case MotoSymbolCodes.CODE_99:
            case MotoSymbolCodes.CODE_138:
                newSymbolId = 6;
                break;
            case MotoSymbolCodes.CODE_11:
            case MotoSymbolCodes.CODE_75:
            case MotoSymbolCodes.CODE_82:
            case MotoSymbolCodes.CODE_98:
            case MotoSymbolCodes.CODE_139:
                newSymbolId = 7;
                break;
            case MotoSymbolCodes.CODE_12:
                newSymbolId = 2;// 0x02
                break;
            case MotoSymbolCodes.CODE_13:
                newSymbolId = 36;// 0x24
                break;
            case MotoSymbolCodes.CODE_14:
                newSymbolId = 23;// 0x17
                break;
            case MotoSymbolCodes.CODE_15:
            case MotoSymbolCodes.CODE_81:
            case MotoSymbolCodes.CODE_89:
                newSymbolId = 46;// 0x2e
                break;
            case MotoSymbolCodes.CODE_16:
            case MotoSymbolCodes.CODE_80:
            case MotoSymbolCodes.CODE_144:
                newSymbolId = 47;// 0x2f
                break;
            case MotoSymbolCodes.CODE_17:
                newSymbolId = 11;// 0x0b
                break;
            case MotoSymbolCodes.CODE_18:
                newSymbolId = 48;// 0x30
                break;
            case MotoSymbolCodes.CODE_20:
                newSymbolId = 49;// 0x31
                break;
            case MotoSymbolCodes.CODE_21:
                newSymbolId = 50;// 0x32
                break;
            case MotoSymbolCodes.CODE_22:
                newSymbolId = 53;// 0x35
                break;
            case MotoSymbolCodes.CODE_23:
                newSymbolId = 55;// 0x37
                break;
            // CODE_25 and CODE_33 both give 54. CODE_24 has no case, so it reaches the fallback
            // below and is returned as 24.
            case MotoSymbolCodes.CODE_25:
            case MotoSymbolCodes.CODE_33:
                newSymbolId = 54;// 0x36
                break;
            case MotoSymbolCodes.CODE_26:
            case MotoSymbolCodes.CODE_29:
                newSymbolId = 10;// 0x0a
                break;
            case MotoSymbolCodes.CODE_27:
                newSymbolId = 43;// 0x2b
                break;
            case MotoSymbolCodes.CODE_28:
                newSymbolId = 25;// 0x19
                break;
            case MotoSymbolCodes.CODE_31:
                newSymbolId = 20;// 0x14
                break;
            case MotoSymbolCodes.CODE_32:
                newSymbolId = 28;// 0x1c
                break;
            case MotoSymbolCodes.CODE_37:
                newSymbolId = 9;
                break;
            case MotoSymbolCodes.CODE_40:
            case MotoSymbolCodes.CODE_154:
                newSymbolId = 56;// 0x38
                break;
            case MotoSymbolCodes.CODE_41:
                newSymbolId = 57;// 0x39
                break;
            case MotoSymbolCodes.CODE_44:
                newSymbolId = 51;// 0x33
                break;
            case MotoSymbolCodes.CODE_45:
            case MotoSymbolCodes.CODE_46:
                newSymbolId = 0;// 0x00
                break;
            // Four raw codes, up to CODE_180 (0xb4), collapse to 38.
            case MotoSymbolCodes.CODE_48:
            case MotoSymbolCodes.CODE_86:
            case MotoSymbolCodes.CODE_102:
            case MotoSymbolCodes.CODE_180:
                newSymbolId = 38;// 0x26
                break;
            case MotoSymbolCodes.CODE_49:
            case MotoSymbolCodes.CODE_85:
            case MotoSymbolCodes.CODE_101:
                newSymbolId = 39;// 0x27
                break;
            case MotoSymbolCodes.CODE_50:
            case MotoSymbolCodes.CODE_84:
            case MotoSymbolCodes.CODE_100:
                newSymbolId = 40;
                break;
            case MotoSymbolCodes.CODE_52:
                newSymbolId = 32;
                break;
            case MotoSymbolCodes.CODE_54:
                newSymbolId = 58;
                break;
            case MotoSymbolCodes.CODE_57:
                newSymbolId = 27;// 0x1b
                break;
            case MotoSymbolCodes.CODE_90:
            // CODE_10001 (0x2711) lies far above the other codes but shares output 24 with
            // CODE_90.
            case MotoSymbolCodes.CODE_10001:
                newSymbolId = 24;// 0x18
                break;
            case MotoSymbolCodes.CODE_183:
                newSymbolId = 30;
                break;
            // CODE_193 and CODE_194 are int constants with their own outputs. CODE_196 and
            // CODE_200 have no case, so they come back unchanged as 196 and 200.
            case MotoSymbolCodes.CODE_193:
                newSymbolId = 60;
                break;
            case MotoSymbolCodes.CODE_194:
                newSymbolId = 61;
                break;
        }
        // 未找到对应id时返回原始id
        if (newSymbolId == -1) {
            // After logging, the raw code becomes the result. An unmapped input such as 24
            // therefore returns 24, which looks the same as a real mapping whose output equals its
            // input, such as CODE_3 giving 3.
            QcomLogUtil.log("获取转换id失败,原始symbolId=", symbolId, symbolName);
            newSymbolId=symbolId;
        }

        // The result is either a mapped id or, after a miss, the original symbolId. An input of -1
        // therefore also returns -1.
        return newSymbolId;
    }

}
