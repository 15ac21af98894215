/*
 * Maps numeric barcode symbology and OCR template codes to names by delegating getBarcodeName to a
 * Qualcomm or MTK symbol utility, picked from CWDeviceInfo's team. getInstance builds the single
 * instance lazily with double-checked locking. The constructor stores the chosen delegate in a
 * static field that getBarcodeName reads. The STR_ and INT_ constants pair a symbology or template
 * name with its code. Standard symbologies use codes 0 to 61, two custom ones use 10001 and 10002,
 * and OCR templates start at 20000.
 */
package com.rscja.barcode;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IBarcodeSymbolUtility;
import com.rscja.team.mtk.barcode.MtkBarcodeSymbolUtility;
import com.rscja.team.qcom.barcode.QcomBarcodeSymbolUtility;

public class BarcodeSymbolUtility {

    static String TAG = "BarcodeSymbolUtility";

    /**
     * Declared volatile, so a thread that sees a non-null reference outside the lock also sees the
     * object fully built, including the delegate written in the constructor before publication.
     */
    private static volatile BarcodeSymbolUtility barcodeSymbolUtility;
    /**
     * Static, but written only by the private constructor, which getInstance runs once; it stays
     * null if the team is neither QCOM nor MTK.
     */
    private static IBarcodeSymbolUtility iBarcodeSymbolUtility;

    /**
     * Each name pairs with the INT_ constant of the same suffix, though a few pairs are spelled
     * differently, such as STR_GS1_QR with INT_GS1_QR_CODE.
     */
    public static final String STR_AZTEC = "AZTEC";
    public static final String STR_CODABAR = "CODABAR";
    public static final String STR_CODE11 = "CODE11";
    public static final String STR_CODE128 = "CODE128";
    public static final String STR_CODE39 = "CODE39";
    public static final String STR_CODE93 = "CODE93";
    public static final String STR_EAN8 = "EAN8";
    public static final String STR_EAN13 = "EAN13";
    public static final String STR_MAXICODE = "MAXICODE";
    public static final String STR_MICROPDF = "MICROPDF";
    public static final String STR_PDF417 = "PDF417";
    public static final String STR_UPCA = "UPCA";
    public static final String STR_UPCE0 = "UPCE0";
    public static final String STR_BPO = "BPO";
    public static final String STR_CANPOST = "CANPOST";
    public static final String STR_AUSPOST = "AUSPOST";
    public static final String STR_IATA = "IATA";
    public static final String STR_CODABLOCK = "CODABLOCK";
    public static final String STR_JAPOST = "JAPOST";
    public static final String STR_PLANET = "PLANET";
    public static final String STR_DUTCHPOST = "DUTCHPOST";
    public static final String STR_TELEPEN = "TELEPEN";
    public static final String STR_MSI = "MSI";
    public static final String STR_TLCODE39 = "TLCODE39";
    public static final String STR_QR = "QR";
    public static final String STR_MICRO_QR = "MICRO_QR";
    public static final String STR_KOREAPOST = "KOREAPOST";
    public static final String STR_CHINAPOST = "CHINAPOST";
    public static final String STR_MATRIX25 = "MATRIX25";
    public static final String STR_CODE32 = "CODE32";
    public static final String STR_GRIDMATRIX = "GRIDMATRIX";
    public static final String STR_HANXIN = "HANXIN";
    public static final String STR_GS1_128 = "GS1_128";
    public static final String STR_USPS4CB = "USPS4CB";
    public static final String STR_US_POSTALS1 = "US_POSTALS1";
    public static final String STR_POSTAL_4I = "POSTAL_4I";
    public static final String STR_CODABLOCK_A = "CODABLOCK_A";
    public static final String STR_CODE49 = "CODE49";
    public static final String STR_INFOMAIL = "INFOMAIL";
    public static final String STR_GS1_DataBar = "GS1_DataBar";
    public static final String STR_GS1_DataBar_Limited = "GS1_DataBar_Limited";
    public static final String STR_GS1_DataBar_Expanded = "GS1_DataBar_Expanded";
    public static final String STR_NEC_2_OF_5 = "NEC_2_OF_5";
    public static final String STR_DATAMATRIX = "DATAMATRIX";
    public static final String STR_DISCRETE_2_OF_5 = "DISCRETE_2_OF_5";
    public static final String STR_INTERLEAVED_2_OF_5 = "INTERLEAVED_2_OF_5";
    public static final String STR_EAN_128 = "EAN128";
    public static final String STR_UPC_E1 = "UPC_E1";
    public static final String STR_CODE_16K = "CODE_16K";
    public static final String STR_UPC_D = "UPC_D";
    public static final String STR_TRIOPTIC = "TRIOPTIC";
    public static final String STR_AIM_128 = "AIM_128";
    /**
     * STR_CUSTOM_GS1_DATAMATRIX (GS1_DATAMATRIX) and STR_GS1_DATA_MATRIX (GS1_DATA_MATRIX) differ
     * only by an underscore and pair with codes 10001 and 60 respectively.
     */
    public static final String STR_CUSTOM_GS1_DATAMATRIX = "GS1_DATAMATRIX";
    public static final String STR_CODE39_FULL_ASCII = "CODE39_FULL_ASCII1";
    public static final String STR_BOOKLAND = "BOOKLAND";
    public static final String STR_ISBT_128 = "ISBT_128";
    public static final String STR_COUPON_CODE = "COUPON_CODE";
    public static final String STR_MACRO_PDF = "MACRO_PDF";
    public static final String STR_MACRO_QR = "MACRO_QR";
    public static final String STR_ISSN = "ISSN";
    public static final String STR_GS1_DATA_MATRIX = "GS1_DATA_MATRIX";
    public static final String STR_GS1_QR = "GS1_QR";
    public static final String STR_DOT_CODE = "DOT_CODE";

    /**
     * The codes are not dense indexes. 8 is unused, CHINAPOST takes 42 although its name sits
     * beside KOREAPOST in the string list, and the custom codes jump past 61.
     */
    public static final int INT_AZTEC = 0;
    public static final int INT_CODABAR = 1;
    public static final int INT_CODE11 = 2;
    public static final int INT_CODE128 = 3;
    public static final int INT_CODE39 = 4;
    public static final int INT_CODE93 = 5;
    public static final int INT_EAN8 = 6;
    public static final int INT_EAN13 = 7;
    public static final int INT_MAXICODE = 9;
    public static final int INT_MICROPDF = 10;
    public static final int INT_PDF417 = 11;
    public static final int INT_UPCA = 12;
    public static final int INT_UPCE0 = 13;
    public static final int INT_BPO = 14;
    public static final int INT_CANPOST = 15;
    public static final int INT_AUSPOST = 16;
    public static final int INT_IATA = 17;
    public static final int INT_CODABLOCK = 18;
    public static final int INT_JAPOST = 19;
    public static final int INT_PLANET = 20;
    public static final int INT_DUTCHPOST = 21;
    public static final int INT_TELEPEN = 22;
    public static final int INT_MSI = 23;
    public static final int INT_TLCODE39 = 24;
    public static final int INT_QR = 25;
    public static final int INT_KOREAPOST = 26;
    public static final int INT_MATRIX25 = 27;
    public static final int INT_CODE32 = 28;
    public static final int INT_GRIDMATRIX = 29;
    public static final int INT_HANXIN = 30;
    public static final int INT_GS1_128 = 31;
    public static final int INT_USPS4CB = 32;
    public static final int INT_US_POSTALS1 = 33;
    public static final int INT_POSTAL_4I = 34;
    public static final int INT_CODABLOCK_A = 35;
    public static final int INT_CODE49 = 36;
    public static final int INT_INFOMAIL = 37;
    public static final int INT_GS1_DataBar = 38;
    public static final int INT_GS1_DataBar_Limited = 39;
    public static final int INT_GS1_DataBar_Expanded = 40;
    public static final int INT_NEC_2_OF_5 = 41;
    public static final int INT_CHINAPOST = 42;
    public static final int INT_DATAMATRIX = 43;
    public static final int INT_DISCRETE_2_OF_5 = 44;
    public static final int INT_INTERLEAVED_2_OF_5 = 45;
    public static final int INT_EAN_128 = 46;
    public static final int INT_UPC_E1 = 47;
    public static final int INT_CODE_16K = 48;
    public static final int INT_UPC_D = 49;
    public static final int INT_TRIOPTIC = 50;
    public static final int INT_MICRO_QR = 51;
    public static final int INT_AIM_128 = 52;
    public static final int INT_BOOKLAND = 53;
    public static final int INT_ISBT_128 = 54;
    public static final int INT_COUPON_CODE = 55;
    public static final int INT_MACRO_PDF = 56;
    public static final int INT_MACRO_QR = 57;
    public static final int INT_ISSN = 58;
    public static final int INT_CODE39_FULL_ASCII = 59;
    public static final int INT_GS1_DATA_MATRIX = 60;
    public static final int INT_GS1_QR_CODE = 61;
    /**
     * The custom codes start at 10001, clear of the 0 to 61 range used by the standard
     * symbologies.
     */
    public static final int INT_CUSTOM_GS1_DATAMATRIX = 10001;
    public static final int INT_DOT_CODE=10002;

    //OCR tmpl
    public static final String STR_GENERIC_OCR = "GENERIC_OCR";
    public static final String STR_PASSPORT = "PASSPORT";
    public static final String STR_VISA_A_B = "VISA_A_B";
    public static final String STR_TD_1_2 = "TD_1_2";
    public static final String STR_HKMACAO_MTP_TW_MTP = "HKMACAO_MTP_TW_MTP";
    public static final String STR_CHN_ID = "CHN_ID";
    public static final String STR_HK_ID = "HK_ID";
    public static final String STR_MACAO_ID = "MACAO_ID";
    public static final String STR_FPR_ID = "FPR_ID";
    public static final String STR_SWISS_DRIVER = "SWISS_DRIVER";
    public static final String STR_DIGITAL_TUBE = "DIGITAL_TUBE";
    public static final String STR_EXP_TEL = "EXP_TEL";
    public static final String STR_CUSTOM_OCR = "CUSTOM_OCR";

    /**
     * OCR template codes start at 20000 and leave gaps: 20003, 20005, 20007 and 20008 have no
     * constant. This keeps them apart from both symbology ranges.
     */
    public static final int INT_GENERIC_OCR = 20000;
    public static final int INT_PASSPORT = 20001;
    public static final int INT_VISA_A_B = 20002;
    public static final int INT_TD_1_2 = 20004;
    public static final int INT_HKMACAO_MTP_TW_MTP = 20006;
    public static final int INT_CHN_ID = 20009;
    public static final int INT_HK_ID = 20010;
    public static final int INT_MACAO_ID = 20011;
    public static final int INT_FPR_ID = 20012;
    public static final int INT_SWISS_DRIVER = 20013;
    public static final int INT_DIGITAL_TUBE = 20014;
    public static final int INT_EXP_TEL = 20015;
    public static final int INT_CUSTOM_OCR = 20016;

    /**
     * Runs only from getInstance under the class lock. It reads the team from CWDeviceInfo, whose
     * singleton is created here if no earlier call did so.
     */
    private BarcodeSymbolUtility() {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            this.iBarcodeSymbolUtility = QcomBarcodeSymbolUtility.instance;
        }else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK){
            this.iBarcodeSymbolUtility = MtkBarcodeSymbolUtility.instance;
        }
    }


    /**
     * The outer check avoids locking once the instance exists. The inner check, under the lock,
     * stops two threads that both saw null from constructing twice.
     */
    public static BarcodeSymbolUtility getInstance() {
        if (barcodeSymbolUtility == null) {
            synchronized (BarcodeSymbolUtility.class) {
                if (barcodeSymbolUtility == null) {
                    barcodeSymbolUtility = new BarcodeSymbolUtility();
                }
            }
        }
        return barcodeSymbolUtility;
    }

    /**
     * Passes the code unchanged to the delegate, so the name for any code, including codes with no
     * constant here, depends on the Qualcomm or MTK implementation. It requires the device to be
     * classified as QCOM or MTK, since otherwise the delegate is null.
     */
    public String getBarcodeName(int type) {
        return iBarcodeSymbolUtility.getBarcodeName(type);
    }
}
