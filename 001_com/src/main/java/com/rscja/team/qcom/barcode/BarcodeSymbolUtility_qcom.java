/*
 * Maps the integer symbology codes the scanner reports to fixed text names through a single
 * switch. The mapping is offered as an eagerly built singleton behind IBarcodeSymbolUtility. The
 * class holds no state beyond its instance reference, so callers just obtain it from getInstance
 * and pass a code to getBarcodeName.
 */
package com.rscja.team.qcom.barcode;

import com.rscja.deviceapi.interfaces.IBarcodeSymbolUtility;

/**
 * 条码符号助手类，用于将编码转换为符号名，获取单例：BarcodeSymbolUtility_qcom.getInstance()
 */
public class BarcodeSymbolUtility_qcom implements IBarcodeSymbolUtility {
    /**
     * Created during class initialization, so getInstance needs no locking and always returns this
     * same object.
     */
    private static BarcodeSymbolUtility_qcom barcodeSymbolUtility = new BarcodeSymbolUtility_qcom();

    /**
     * Private so that getInstance is the only way to reach an instance.
     */
    private BarcodeSymbolUtility_qcom() {

    }

    public static BarcodeSymbolUtility_qcom getInstance() {
        return barcodeSymbolUtility;
    }

    /**
     * Known codes run from 0x00 to 0x3D with gaps, plus one far-off value. Each known code returns
     * a constant string, and any other code falls through to its decimal text, so the result is
     * never null.
     */
    @Override
    public String getBarcodeName(int symbol) {
        switch (symbol) {
            case 0x00:
                return "AZTEC";
            case 0x01:
                return "CODABAR";
            case 0x02:
                return "CODE11";
            case 0x03:
                return "CODE128";
            case 0x04:
                return "CODE39";
            case 0x05:
                return "CODE93";
            case 0x06:
                return "EAN8";
            case 0x07:
                return "EAN13";
            // No case exists for 0x08, so getBarcodeName(8) takes the default branch and returns
            // "8".
            case 0x09:
                return "MAXICODE";
            case 0x0a:
                return "MICROPDF";
            case 0x0b:
                return "PDF417";
            case 0x0c:
                return "UPCA";
            case 0x0d:
                return "UPCE0";
            case 0x0e:
                return "BPO";
            case 0x0f:
                return "CANPOST";
            case 0x10:
                return "AUSPOST";
            case 0x11:
                return "IATA";
            case 0x12:
                return "CODABLOCK";
            case 0x13:
                return "JAPOST";
            case 0x14:
                return "PLANET";
            case 0x15:
                return "DUTCHPOST";
            case 0x16:
                return "TELEPEN";
            case 0x17:
                return "MSI";
            case 0x18:
                return "TLCODE39";
            case 0x19:
                return "QR";
            case 0x1a:
                return "KOREAPOST";
            case 0x1b:
                return "MATRIX25";
            case 0x1c:
                return "CODE32";
            case 0x1d:
                return "GRIDMATRIX";
            case 0x1e:
                return "HANXIN";
            case 0x1f:
                return "GS1_128";
            case 0x20:
                return "USPS4CB";
            case 0x21:
                return "US_POSTALS1";
            case 0x22:
                return "POSTAL_4I";
            case 0x23:
                return "CODABLOCK_A";
            case 0x24:
                return "CODE49";
            case 0x25:
                return "INFOMAIL";
            case 0x26:
                return "GS1_DataBar";
            case 0x27:
                return "GS1_DataBar_Limited";
            case 0x28:
                return "GS1_DataBar_Expanded";
            case 0x29:
                return "NEC_2_OF_5";
            case 0x2a:
                return "CHINAPOST";
            case 0x2b:
                return "DATAMATRIX";
            case 0x2c:
                return "DISCRETE_2_OF_5";
            case 0x2d:
                return "INTERLEAVED_2_OF_5";
            case 0x2e:
                return "EAN128";
            case 0x2f:
                return "UPC_E1";
            case 0x30:
                return "CODE_16K";
            case 0x31:
                return "UPC_D";
            case 0x32:
                return "TRIOPTIC";
            case 0x33:
                return "MICRO_QR";
            // 0x34 is likewise unmapped and comes back from the default branch as "52".
            case 0x35:
                return "BOOKLAND";
            case 0x36:
                return "ISBT_128";
            case 0x37:
                return "COUPON_CODE";
            case 0x38:
                return "MACRO_PDF";
            case 0x39:
                return "MACRO_QR";
            case 0x3a:
                return "ISSN";
            case 0x3b:
                return "CODE39_FULL_ASCII1";
            case 0x3c:
                return "GS1_DATA_MATRIX";
            case 0x3d:
                return "GS1_QR";
            // 10001 is matched exactly and returns GS1_DATAMATRIX, a different string from the
            // GS1_DATA_MATRIX returned for 0x3C.
            case 10001:
                return "GS1_DATAMATRIX";
            default:
                // Unknown codes, negatives included, become their decimal text, so -1 gives "-1"
                // and 0x40 gives "64".
                return symbol + "";
        }
    }
}
