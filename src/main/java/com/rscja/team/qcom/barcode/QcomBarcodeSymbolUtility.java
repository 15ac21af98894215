/*
 * Turns an integer symbology ID into a fixed name string through one switch, reached through a
 * shared static instance. The class keeps no mutable state of its own. Each call's result
 * therefore depends only on the argument, and calls need no set-up or order. Mapped IDs come from
 * the 0-61 range and from two high blocks. Everything else still yields a non-null string.
 */
package com.rscja.team.qcom.barcode;

import com.rscja.deviceapi.TextBuilder;
import com.rscja.deviceapi.interfaces.IBarcodeSymbolUtility;

/**
 * Maps numeric symbology IDs to display names; callers compare these strings, so renaming one
 * changes their output.
 */
public class QcomBarcodeSymbolUtility  implements IBarcodeSymbolUtility
{
  /**
   * Created eagerly when the class loads. The field is public and not final, so getInstance
   * returns whatever object it holds at call time, not necessarily this first one.
   */
  public static QcomBarcodeSymbolUtility instance = new QcomBarcodeSymbolUtility();

  public static QcomBarcodeSymbolUtility getInstance() {
    return instance;
  }

  /**
   * This is a pure lookup that reads no fields, so the same ID always yields the same string: for
   * example, 25 gives "QR" and 7 gives "EAN13".
   */
  @Override
  public String getBarcodeName(int type)
  {
    // Cases are out of numeric order. IDs 8 and 52, and 20003, 20005, 20007 and 20008, have no
    // case.
    String name;
    // Adding an ID means adding one case. Reusing a value that is already a label fails to
    // compile, so each ID maps to exactly one name.
    switch (type) {
      case 1:
        name = "CODABAR"; break;
      case 2:
        name = "CODE11"; break;
      case 4:
        name = "CODE39"; break;
      // CODE128 (3), GS1_128 (31) and EAN128 (46) are separate IDs with separate names, so a
      // caller matching one of these strings will not see the other two.
      case 3:
        name = "CODE128"; break;
      case 6:
        name = "EAN8"; break;
      case 7:
        name = "EAN13"; break;
      case 12:
        name = "UPCA"; break;
      case 9:
        name = "MAXICODE"; break;
      case 5:
        name = "CODE93"; break;
      case 10:
        name = "MICROPDF"; break;
      case 11:
        name = "PDF417"; break;
      case 0:
        name = "AZTEC"; break;
      // UPCE0 here and UPC_E1 at ID 47 are distinct names, and neither string covers the other.
      case 13:
        name = "UPCE0"; break;
      case 14:
        name = "BPO"; break;
      case 15:
        name = "CANPOST"; break;
      case 16:
        name = "AUSPOST"; break;
      case 17:
        name = "IATA"; break;
      case 18:
        name = "CODABLOCK"; break;
      case 19:
        name = "JAPOST"; break;
      case 20:
        name = "PLANET"; break;
      case 21:
        name = "DUTCHPOST"; break;
      case 22:
        name = "TELEPEN"; break;
      case 23:
        name = "MSI"; break;
      case 24:
        name = "TLCODE39"; break;
      case 25:
        name = "QR"; break;
      case 26:
        name = "KOREAPOST"; break;
      case 27:
        name = "MATRIX25"; break;
      case 28:
        name = "CODE32"; break;
      case 29:
        name = "GRIDMATRIX"; break;
      case 30:
        name = "HANXIN"; break;
      case 31:
        name = "GS1_128"; break;
      case 32:
        name = "USPS4CB"; break;
      case 33:
        name = "US_POSTALS1"; break;
      case 34:
        name = "POSTAL_4I"; break;
      case 37:
        name = "INFOMAIL"; break;
      case 38:
        name = "GS1_DataBar"; break;
      case 39:
        name = "GS1_DataBar_Limited"; break;
      case 40:
        name = "GS1_DataBar_Expanded"; break;
      case 41:
        name = "NEC_2_OF_5"; break;
      case 42:
        name = "CHINAPOST"; break;
      case 43:
        name = "DATAMATRIX"; break;
      case 44:
        name = "DISCRETE_2_OF_5"; break;
      case 45:
        name = "INTERLEAVED_2_OF_5"; break;
      case 46:
        name = "EAN128"; break;
      case 55:
        name = "COUPON_CODE"; break;
      // ID 35 gives CODABLOCK_A while 18 gives plain CODABLOCK, so the two remain distinguishable
      // to callers.
      case 35:
        name = "CODABLOCK_A"; break;
      case 60:
        // Distinct from ID 10001, which returns "GS1_DATAMATRIX" without the inner underscore;
        // callers must match each spelling separately.
        name = "GS1_DATA_MATRIX"; break;
      case 36:
        name = "CODE49"; break;
      case 48:
        name = "CODE_16K"; break;
      case 10001:
        // The 10001-10002 and 20000-20016 blocks sit apart from the 0-61 range and must keep these
        // exact values.
        name = "GS1_DATAMATRIX"; break;
      case 61:
        name = "GS1_QR"; break;
      case 10002:
        name = "DOT_CODE"; break;
      case 47:
        name = "UPC_E1"; break;
      case 49:
        name = "UPC_D"; break;
      case 50:
        name = "TRIOPTIC"; break;
      case 51:
        name = "MICRO_QR"; break;
      case 53:
        name = "BOOKLAND"; break;
      case 54:
        name = "ISBT_128"; break;
      case 56:
        name = "MACRO_PDF"; break;
      case 57:
        name = "MACRO_QR"; break;
      case 58:
        name = "ISSN"; break;
      case 59:
        name = "CODE39_FULL_ASCII1"; break;
      case 20000:
        name = "GENERIC_OCR"; break;
      case 20001:
        name = "PASSPORT"; break;
      case 20002:
        name = "VISA_A_B"; break;
      case 20004:
        name = "TD_1_2"; break;
      case 20006:
        name = "HKMACAO_MTP_TW_MTP"; break;
      case 20009:
        name = "CHN_ID"; break;
      case 20010:
        name = "HK_ID"; break;
      case 20011:
        name = "MACAO_ID"; break;
      case 20012:
        name = "FPR_ID"; break;
      case 20013:
        name = "SWISS_DRIVER"; break;
      case 20014:
        name = "DIGITAL_TUBE"; break;
      case 20015:
        name = "EXP_TEL"; break;
      case 20016:
        name = "CUSTOM_OCR"; break;
      default:
        // Unmapped IDs never yield null; the raw number is passed to TextBuilder.concatWithInt instead.
        name = TextBuilder.concatWithInt("", type);
    }

    // Every case assigns name before its break, and so does the default, so name is definitely
    // assigned here and the return compiles.
    return name;
  }
}
