/*
 * Maps numeric symbology codes to fixed name strings through one shared instance, and keeps no
 * state between calls. The codes fall into separate ranges. Values 0 to 52 cover ordinary
 * symbologies, except 8. 10001 and 10002 are two extra symbologies. Values from 20000 up are OCR
 * document types. Each nested default switch hands the code on to the next range. Any code that no
 * range matches comes back as its decimal text, so the method never returns null.
 */
package com.rscja.team.mtk.barcode;

import com.rscja.deviceapi.interfaces.IBarcodeSymbolUtility;

public class MtkBarcodeSymbolUtility implements IBarcodeSymbolUtility {
    /**
     * Created once when the class loads, and getInstance hands back this object. The field is
     * public and not final, so other code can replace what getInstance returns.
     */
    public static MtkBarcodeSymbolUtility instance = new MtkBarcodeSymbolUtility();

    /**
     * These names and the *_ID codes below carry numbering on past 52. The IDs 53 to 57 have no
     * case in getBarcodeName, so passing ISBT_128_ID returns "53".
     */
    public static final String STANDARD_2_5 = "STANDARD_2_5";
    public static final String INDUSTRIAL_2_5 = "INDUSTRIAL_2_5";
    public static final String ISBT_128 = "ISBT_128";
    public static final String GM = "GM";
    public static final String OCR = "OCR";
    public static final int ISBT_128_ID = 53;
    public static final int STANDARD_2_5_ID = 54;
    public static final int INDUSTRIAL_2_5_ID = 55;
    public static final int GM_ID = 56;
    public static final int OCR_ID = 57;

    /**
     * No locking is needed: the instance already exists once class initialization finishes.
     */
    public static MtkBarcodeSymbolUtility getInstance() {
        return instance;
    }

    @Override
    public String getBarcodeName(int symbology) {
        // The first block covers 0 to 7. Code 8 has no case anywhere, so it falls through every
        // nested switch and returns "8".
        switch (symbology) {
            case 0:
                return "AZTEC";
            case 1:
                return "CODABAR";
            case 2:
                return "CODE11";
            case 3:
                return "CODE128";
            case 4:
                return "CODE39";
            case 5:
                return "CODE93";
            case 6:
                return "EAN8";
            case 7:
                return "EAN13";
            default:
                // The second block runs from 9 to 52 with no gaps. Any other value drops into the
                // next default.
                switch (symbology) {
                    case 9:
                        return "MAXICODE";
                    case 10:
                        return "MICROPDF";
                    case 11:
                        return "PDF417";
                    case 12:
                        return "UPCA";
                    case 13:
                        return "UPCE0";
                    case 14:
                        return "BPO";
                    case 15:
                        return "CANPOST";
                    case 16:
                        return "AUSPOST";
                    case 17:
                        return "IATA";
                    case 18:
                        return "CODABLOCK";
                    case 19:
                        return "JAPOST";
                    case 20:
                        return "PLANET";
                    case 21:
                        return "DUTCHPOST";
                    case 22:
                        return "TELEPEN";
                    case 23:
                        return "MSI";
                    case 24:
                        return "TLCODE39";
                    case 25:
                        return "QR";
                    case 26:
                        return "KOREAPOST";
                    case 27:
                        return "MATRIX25";
                    case 28:
                        return "CODE32";
                    case 29:
                        return "GRIDMATRIX";
                    case 30:
                        return "HANXIN";
                    case 31:
                        return "GS1_128";
                    case 32:
                        return "USPS4CB";
                    case 33:
                        return "US_POSTALS1";
                    case 34:
                        return "POSTAL_4I";
                    case 35:
                        return "CODABLOCK_A";
                    case 36:
                        return "CODE49";
                    case 37:
                        return "INFOMAIL";
                    case 38:
                        return "GS1_DataBar";
                    case 39:
                        return "GS1_DataBar_Limited";
                    case 40:
                        return "GS1_DataBar_Expanded";
                    case 41:
                        return "NEC_2_OF_5";
                    case 42:
                        return "CHINAPOST";
                    case 43:
                        return "DATAMATRIX";
                    case 44:
                        return "DISCRETE_2_OF_5";
                    case 45:
                        return "INTERLEAVED_2_OF_5";
                    case 46:
                        return "EAN128";
                    case 47:
                        return "UPC_E1";
                    case 48:
                        return "CODE_16K";
                    case 49:
                        return "UPC_D";
                    case 50:
                        return "TRIOPTIC";
                    case 51:
                        return "MICRO_QR";
                    case 52:
                        return "AIM_128";
                    default:
                        // 10001 and 10002 form their own block. Neighbours such as 10000 or 10003
                        // fall through to the number string.
                        switch (symbology) {
                            case 10001:
                                return "GS1_DATAMATRIX";
                            case 10002:
                                return "DOT_CODE";
                            default:
                                // OCR document codes start at 20000. 20003, 20005, 20007 and 20008
                                // have no case, so they return their number as text.
                                switch (symbology) {
                                    case 20000:
                                        return "GENERIC_OCR";
                                    case 20001:
                                        return "PASSPORT";
                                    case 20002:
                                        return "VISA_A_B";
                                    default:
                                        switch (symbology) {
                                            case 20004:
                                                return "TD_1_2";
                                            case 20006:
                                                return "HKMACAO_MTP_TW_MTP";
                                            default:
                                                // The last block runs from 20009 to 20016 with no
                                                // gaps. Anything above 20016 ends at the fallback.
                                                switch (symbology) {
                                                    case 20009:
                                                        return "CHN_ID";
                                                    case 20010:
                                                        return "HK_ID";
                                                    case 20011:
                                                        return "MACAO_ID";
                                                    case 20012:
                                                        return "FPR_ID";
                                                    case 20013:
                                                        return "SWISS_DRIVER";
                                                    case 20014:
                                                        return "DIGITAL_TUBE";
                                                    case 20015:
                                                        return "EXP_TEL";
                                                    case 20016:
                                                        return "CUSTOM_OCR";
                                                    default:
                                                        // The fallback builds the decimal string for any
                                                        // code, including negative ones. For example, -1
                                                        // gives "-1".
                                                        return "" + symbology;
                                                }
                                        }
                                }
                        }
                }
        }
    }
}
