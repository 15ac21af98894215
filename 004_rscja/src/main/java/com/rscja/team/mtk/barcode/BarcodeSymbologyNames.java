/*
 * Turns a numeric symbology key into a readable barcode or OCR type name through one shared
 * instance. getBarcodeName is a pure lookup with no state, so it is fine to call repeatedly. Keys
 * without a case come back as their own decimal text, so the method never returns null. The public
 * name strings and SYMBOLOGY ids declared above are not used by the lookup.
 */
package com.rscja.team.mtk.barcode;

import com.rscja.deviceapi.interfaces.IBarcodeSymbolUtility;

public class BarcodeSymbologyNames  implements IBarcodeSymbolUtility {

    //码制名
    public static final String ISBT_128 = "ISBT_128";
    public static final String STANDARD_2_5 = "STANDARD_2_5";
    public static final String INDUSTRIAL_2_5 = "INDUSTRIAL_2_5";
    public static final String GM = "GM";
    public static final String OCR = "OCR";

    //(码制ID)
    public static final int SYMBOLOGY_53 = 53;
    public static final int SYMBOLOGY_54 = 54;
    public static final int SYMBOLOGY_55 = 55;
    public static final int SYMBOLOGY_56 = 56;
    public static final int SYMBOLOGY_57 = 57;

    /**
     * Built eagerly when the class loads, so getInstance always returns this same object and needs
     * no locking.
     */
    private static BarcodeSymbologyNames INSTANCE = new BarcodeSymbologyNames();

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private BarcodeSymbologyNames() {
    }

    public static BarcodeSymbologyNames getInstance() {
        return INSTANCE;
    }

    /**
     * Each case returns directly, so there is no fall-through between names. Only unmatched keys
     * reach default, which breaks out to the final return. For example, key 25 returns "QR", and
     * key 0 returns "AZTEC".
     */
    @Override
    public String getBarcodeName(int key) {
        // Cases are listed in no numeric order. Together they cover 0 to 52 except 8, the single
        // key 10001, and a block from 20000 to 20016 with gaps such as 20003. So keys 8, 53 or
        // 20003 all reach default.
        switch (key) {
            case 12:
                return "UPCA";
            case 6:
                return "EAN8";
            case 7:
                return "EAN13";
            case 47:
                return "UPC_E1";
            case 13:
                return "UPCE0";
            case 10001:
                return "GS1_DATAMATRIX";
            case 31:
                return "GS1_128";
            case 1:
                return "CODABAR";
            case 3:
                return "CODE128";
            case 36:
                return "CODE49";
            case 48:
                return "CODE_16K";
            case 5:
                return "CODE93";
            case 2:
                return "CODE11";
            case 46:
                return "EAN128";
            case 4:
                return "CODE39";
            case 28:
                return "CODE32";
            case 23:
                return "MSI";
            case 24:
                return "TLCODE39";
            case 45:
                return "INTERLEAVED_2_OF_5";
            case 44:
                return "DISCRETE_2_OF_5";
            case 27:
                return "MATRIX25";
            case 42:
                return "CHINAPOST";
            case 34:
                return "POSTAL_4I";
            case 16:
                return "AUSPOST";
            case 15:
                return "CANPOST";
            case 40:
                return "GS1_DataBar_Expanded";
            case 39:
                return "GS1_DataBar_Limited";
            case 38:
                return "GS1_DataBar";
            case 43:
                return "DATAMATRIX";
            case 35:
                return "CODABLOCK_A";
            case 18:
                return "CODABLOCK";
            case 0:
                return "AZTEC";
            case 29:
                return "GRIDMATRIX";
            case 30:
                return "HANXIN";
            case 9:
                return "MAXICODE";
            case 37:
                return "INFOMAIL";
            case 10:
                return "MICROPDF";
            case 51:
                return "MICRO_QR";
            case 26:
                return "KOREAPOST";
            case 32:
                return "USPS4CB";
            case 20:
                return "PLANET";
            case 17:
                return "IATA";
            case 14:
                return "BPO";
            case 11:
                return "PDF417";
            case 21:
                return "DUTCHPOST";
            case 25:
                return "QR";
            case 22:
                return "TELEPEN";
            case 19:
                return "JAPOST";
            case 52:
                return "AIM_128";
            case 41:
                return "NEC_2_OF_5";
            case 50:
                return "TRIOPTIC";
            case 33:
                return "US_POSTALS1";
            case 49:
                return "UPC_D";
            case 20000:
                return "GENERIC_OCR";
            case 20001:
                return "PASSPORT";
            case 20004:
                return "TD_1_2";
            case 20002:
                return "VISA_A_B";
            case 20006:
                return "HKMACAO_MTP_TW_MTP";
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
                break;
        }
        // Concatenating with an empty string converts the int to its decimal text, so 99 gives
        // "99" and -1 gives "-1".
        return "" + key;
    }
}
