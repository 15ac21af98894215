/*
 * Splits a raw scan from a barcode reader into payload bytes and the markers the reader may have
 * put in front of it: a Code ID prefix of one letter or three characters, and an SSI ID byte.
 * build() picks one of four layouts from two flags, cutting out the SSI ID itself and handing
 * prefix parsing to buildCodeId. The string constants describe barcode families per Code ID, and
 * the two lookup methods turn a stored Code ID or SSI ID back into readable type names. A marker
 * not found in the data is stored as -1 for the SSI ID and null for the Code ID.
 */
package com.rscja.deviceapi.entity;

import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.Arrays;

public class BarcodeResult {

    // Barcode families, named by their Code ID prefix
    public static final String A = "UPC-A, UPC-E, UPC-E1, EAN-8, EAN-13";
    public static final String B = "Code 39, Code 32";
    public static final String C = "Codabar";
    public static final String D = "Code 128, ISBT 128, ISBT 128 Concatenated";
    public static final String E = "Code 93";
    public static final String F = "Interleaved 2 of 5";
    public static final String G = "Discrete 2 of 5, or Discrete 2 of 5 IATA";
    public static final String H = "Code 11";
    public static final String J = "MSI";
    public static final String K = "GS1-128";
    public static final String L = "Bookland EAN";
    public static final String M = "Trioptic Code 39";
    public static final String N = "Coupon Code";
    public static final String R = "GS1 DataBar Family";
    public static final String S = "Matrix 2 of 5";
    public static final String T = "UCC Composite, TLC 39";
    public static final String U = "Chinese 2 of 5";
    public static final String V = "Korean 3 of 5";
    public static final String X = "ISSN EAN, PDF417, Macro PDF417, Micro PDF417";
    public static final String Z = "Aztec, Aztec Rune";
    /**
     * The three-character Code IDs all start with P0; buildCodeId only tries them after every
     * one-letter prefix has failed and the data is longer than three bytes.
     */
    public static final String P00 = "Data Matrix";
    public static final String P01 = "QR Code, MicroQR";
    public static final String P02 = "Maxicode";
    public static final String P03 = "US Postnet";
    public static final String P04 = "US Planet";
    public static final String P05 = "Japan Postal";
    public static final String P06 = "UK Postal";
    public static final String P08 = "Netherlands KIX Code";
    public static final String P09 = "Australia Post";
    public static final String P0A = "USPS 4CB/One Code/Intelligent Mail";
    public static final String P0B = "UPU FICS Postal";
    public static final String P0H = "Han Xin";
    public static final String P0X = "Signature Capture";



    /**
     * Null when no Code ID was requested or found, otherwise the name of the matching prefix
     * constant, such as D or P01.
     */
    private String barcodeCodeID;
    /**
     * Payload left after any markers were cut off; holds the whole input when nothing was
     * recognised.
     */
    private byte[] barcodeBytesData;
    /**
     * Unsigned value from 0 to 255 taken from one byte, or -1 when the SSI ID was not requested or
     * the data was too short to hold it.
     */
    private int barcodeSSIID;


    /**
     * Keeps the array reference it is given; callers pass either the input itself or a fresh
     * Arrays.copyOfRange slice.
     */
    private BarcodeResult(byte[] barcodeBytesData, int barcodeSSIID, String barcodeCodeID) {
        this.barcodeBytesData = barcodeBytesData;
        this.barcodeSSIID = barcodeSSIID;
        this.barcodeCodeID = barcodeCodeID;
    }

    /**
     * Returns null only for null or empty input; any other input yields a result, falling back to
     * the untouched bytes when the chosen layout cannot be applied. isContainCodeId means a Code
     * ID prefix leads the payload, and isContainSSIID means byte 4 carries the SSI ID and two
     * trailing bytes follow the payload.
     */
    public static BarcodeResult build(byte[] data, boolean isContainCodeId, boolean isContainSSIID) {
        if (data == null || data.length == 0) {
            return null;
        }
        // Logs the two flags at debug level on every non-empty call.
        LogUtility_qcom.myLogDebug("BarcodeResult", "isContainCodeId=" + isContainCodeId + " isContainSSIID=" + isContainSSIID);
        if (isContainSSIID && isContainCodeId) {
            // byte 4 holds the SSI ID, the payload starts at byte 5 and the last two bytes are dropped
            if (data.length > 8) {
                BarcodeResult result;
                // Masking with 0xFF turns a signed byte such as -56 into 200, so IDs above 127
                // reach getBarcodeTypeBySSIID intact.
                int barcodeSSIID = data[4] & 0xFF;
                // Example: a 12-byte input gives the SSI ID from index 4 and the slice of indices
                // 5 to 9, five bytes, whose first one or three bytes buildCodeId then strips as
                // the Code ID; with 9 bytes the slice is only indices 5 and 6.
                result = buildCodeId(Arrays.copyOfRange(data, 5, data.length - 2));
                if (result != null) {
                    // buildCodeId always creates its result with SSI ID -1, so the value read
                    // above is written in afterwards.
                    result.barcodeSSIID = barcodeSSIID;
                }
                return result;
            } else {
                // Inputs of nine bytes or fewer are not split in this layout, so the whole input
                // is returned with neither marker set.
                return new BarcodeResult(data, -1, null);
            }
        } else if (isContainSSIID) {
            // Same layout without a Code ID, so one byte less is enough: an 8-byte input leaves
            // just index 5 as payload.
            if (data.length > 7) {
                int barcodeSSIID = data[4] & 0xFF;
                return new BarcodeResult(Arrays.copyOfRange(data, 5, data.length - 2), barcodeSSIID, null);
            } else {
                return new BarcodeResult(data, -1, null);
            }
        } else if (isContainCodeId) {
            // The whole input is scanned for a prefix; no SSI byte or tail is cut off here.
            return buildCodeId(data);
        } else {
            return new BarcodeResult(data, -1, null);
        }
    }

    /**
     * Strips a leading Code ID and records it. One-letter IDs are tried first, then the
     * three-character P0 IDs; input with no known prefix comes back whole with a null Code ID.
     * Returns null only for null or empty input.
     */
    private static BarcodeResult buildCodeId(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        } else if (data.length == 1) {
            return new BarcodeResult(data, -1, null);
        }
        // Decoded with the platform default charset and upper-cased only for matching, so a
        // lower-case prefix such as d also gives Code ID D; the payload bytes keep their own case.
        String temp = new String(data);
        temp = temp.toUpperCase();
        if (temp.startsWith("A")) {
            // Example: the bytes of A0123 give Code ID A and payload 0123, only the first byte
            // being dropped.
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "A");
        } else if (temp.startsWith("B")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "B");
        } else if (temp.startsWith("C")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "C");
        } else if (temp.startsWith("D")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "D");
        } else if (temp.startsWith("E")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "E");
        } else if (temp.startsWith("F")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "F");
        } else if (temp.startsWith("G")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "G");
        } else if (temp.startsWith("H")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "H");
        } else if (temp.startsWith("J")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "J");
        } else if (temp.startsWith("K")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "K");
        } else if (temp.startsWith("L")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "L");
        } else if (temp.startsWith("M")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "M");
        } else if (temp.startsWith("N")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "N");
        } else if (temp.startsWith("R")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "R");
        } else if (temp.startsWith("S")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "S");
        } else if (temp.startsWith("T")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "T");
        } else if (temp.startsWith("U")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "U");
        } else if (temp.startsWith("V")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "V");
        } else if (temp.startsWith("X")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "X");
        } else if (temp.startsWith("Z")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 1, data.length), -1, "Z");
        } else if (data.length <= 3) {
            return new BarcodeResult(data, -1, null);
        } else if (temp.startsWith("P00")) {
            // Example: P01HELLO gives Code ID P01 and payload HELLO, while P1234 matches no P0
            // prefix and falls through to the final return.
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P00");
        } else if (temp.startsWith("P01")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P01");
        } else if (temp.startsWith("P02")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P02");
        } else if (temp.startsWith("P03")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P03");
        } else if (temp.startsWith("P04")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P04");
        } else if (temp.startsWith("P05")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P05");
        } else if (temp.startsWith("P06")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P06");
        } else if (temp.startsWith("P08")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P08");
        } else if (temp.startsWith("P09")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P09");
        } else if (temp.startsWith("P0A")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P0A");
        } else if (temp.startsWith("P0B")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P0B");
        } else if (temp.startsWith("P0H")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P0H");
        } else if (temp.startsWith("P0X")) {
            return new BarcodeResult(Arrays.copyOfRange(data, 3, data.length), -1, "P0X");
        }
        // Any other leading character, digits included, leaves the data whole and the Code ID
        // null.
        return new BarcodeResult(data, -1, null);
    }

    /**
     * Maps a stored Code ID to its family description by prefix, in the same order as buildCodeId.
     * Unlike buildCodeId it does not upper-case, so d returns null; unknown and null IDs also
     * return null. Example: D returns the Code 128 family text.
     */
    public static String getBarcodeTypeByCodeId(String codeId) {
        if (codeId == null) {
            return null;
        }
        if (codeId.startsWith("A")) {
            return A;
        } else if (codeId.startsWith("B")) {
            return B;
        } else if (codeId.startsWith("C")) {
            return C;
        } else if (codeId.startsWith("D")) {
            return D;
        } else if (codeId.startsWith("E")) {
            return E;
        } else if (codeId.startsWith("F")) {
            return F;
        } else if (codeId.startsWith("G")) {
            return G;
        } else if (codeId.startsWith("H")) {
            return H;
        } else if (codeId.startsWith("J")) {
            return J;
        } else if (codeId.startsWith("K")) {
            return K;
        } else if (codeId.startsWith("L")) {
            return L;
        } else if (codeId.startsWith("M")) {
            return M;
        } else if (codeId.startsWith("N")) {
            return N;
        } else if (codeId.startsWith("R")) {
            return R;
        } else if (codeId.startsWith("S")) {
            return S;
        } else if (codeId.startsWith("T")) {
            return T;
        } else if (codeId.startsWith("U")) {
            return U;
        } else if (codeId.startsWith("V")) {
            return V;
        } else if (codeId.startsWith("X")) {
            return X;
        } else if (codeId.startsWith("Z")) {
            return Z;
        } else if (codeId.startsWith("P00")) {
            return P00;
        } else if (codeId.startsWith("P01")) {
            return P01;
        } else if (codeId.startsWith("P02")) {
            return P02;
        } else if (codeId.startsWith("P03")) {
            return P03;
        } else if (codeId.startsWith("P04")) {
            return P04;
        } else if (codeId.startsWith("P05")) {
            return P05;
        } else if (codeId.startsWith("P06")) {
            return P06;
        } else if (codeId.startsWith("P08")) {
            return P08;
        } else if (codeId.startsWith("P09")) {
            return P09;
        } else if (codeId.startsWith("P0A")) {
            return P0A;
        } else if (codeId.startsWith("P0B")) {
            return P0B;
        } else if (codeId.startsWith("P0H")) {
            return P0H;
        } else if (codeId.startsWith("P0X")) {
            return P0X;
        }
        return null;
    }

    ///////////////////////////////////////////
    ////////////////SSIIDS//////////////////////
    ///////////////////////////////////////////

    public static String getBarcodeTypeBySSIID(int SSIID) {
        switch (SSIID) {
            case 1:
                return "Code 39";
            case 2:
                return "Codabar";
            case 3:
                return "Code 128";
            case 4:
                return "D25";
            case 5:
                return "IATA";
            case 6:
                return "ITF";
            case 7:
                return "Code 93";
            case 8:
                return "UPCA";
            case 9:
                return "UPCE 3";
            case 10:
                return "EAN-8";
            case 11:
                return "EAN-13";
            case 12:
                return "Code 11";
            case 13:
                return "Code 49";
            case 14:
                return "MSI";
            case 15:
                return "EAN-128 (GS1-128)";
            case 16:
                return "UPCE1";
            case 17:
                return "PDF-417";
            case 18:
                return "Code 16K";
            case 19:
                return "Code 39 Full ASCII";
            case 20:
                return "UPCD";
            case 21:
                return "Trioptic";
            case 22:
                return "Bookland";
            case 23:
                return "Coupon Code";
            case 24:
                return "NW7";
            case 25:
                return "ISBT-128";
            case 26:
                return "Micro PDF";
            case 27:
                return "Data Matrix";
            case 28:
                return "QR Code";
            case 29:
                return "Micro PDF CCA";
            case 30:
                return "Postnet (US)";
            case 31:
                return "Planet (US)";
            case 32:
                return "Code 32";
            case 33:
                return "ISBT-128 Concat.";
            case 34:
                return "Postal (Japan)";
            case 35:
                return "Postal (Australia)";
            case 36:
                return "Postal (Dutch)";
            case 37:
                return "Maxicode";
            case 38:
                return "Postbar (CA)";
            case 39:
                return "Postal (UK)";
            case 40:
                return "Macro PDF-417";
            case 41:
                return "Macro QR Code";
            case 44:
                return "Micro QR Code";
            case 45:
                return "Aztec Code";
            case 46:
                return "Aztec Rune Code";
            case 47:
                return "French Lottery";
            case 48:
                return "GS1 Databar";
            case 49:
                return "GS1 Databar Limited";
            case 50:
                return "GS1 Databar Expanded";
            case 51:
                return "Parameter (FNC3)";
            case 52:
                return "4State US";
            case 53:
                return "4State US4";
            case 54:
                return "ISSN";
            case 55:
                return "Scanlet Webcode";
            case 56:
                return "Cue CAT Code";
            case 57:
                return "Matrix 2 of 5";
            case 72:
                return "UPCA + 2";
            case 73:
                return "UPCE + 2";
            case 74:
                return "EAN-8 + 2";
            case 75:
                return "EAN-13 + 2";
            case 80:
                return "UPCE1 + 2";
            case 81:
                return "CC-A + EAN-128";
            case 82:
                return "CC-A + EAN-13";
            case 83:
                return "CC-A + EAN-8";
            case 84:
                return "CC-A + RSS Expanded";
            case 85:
                return "CC-A + RSS Limited";
            case 86:
                return "CC-A + RSS-14";
            case 87:
                return "CC-A + UPC-A";
            case 88:
                return "CC-A + UPC-E";
            case 89:
                return "CC-C + EAN-128";
            case 90:
                return "TLC-39";
            case 97:
                return "CC-B + EAN-128";
            case 98:
                return "CC-B + EAN-13";
            case 99:
                return "CC-B + EAN-8";
            case 100:
                return "CC-B + RSS Expanded";
            case 101:
                return "CC-B + RSS Limited";
            case 102:
                return "CC-B + RSS-14";
            case 103:
                return "CC-B + UPC-A";
            case 104:
                return "CC-B + UPC-E";
            case 105:
                return "Signature";
            case 112:
                return "\u0394 PDF-417 Parameter";
            case 113:
                return "\u0394 Matrix 2 of 5 \u2013 obsolete";
            case 114:
                return "C 2 of 5";
            case 115:
                return "Korean 3 of 5";
            case 116:
                return "\u0394 Datamatrix Parameter";
            case 136:
                return "UPCA + 5";
            case 137:
                return "UPCE + 5";
            case 138:
                return "EAN-8 + 5";
            case 139:
                return "EAN-13 + 5";
            case 144:
                return "UPCE1 + 5";
            case 153:
                return "Multipacket Format";
            case 154:
                return "Macro Micro PDF";
            case 160:
                return "OCRB";
            case 180:
                return "GS1 Databar Expanded Coupon";
            case 182:
                return "Han Xin Code";
            case 193:
                return "GS1 Datamatrix";
            case 194:
                return "GS1 QR";
            case 195:
                return "Mailmark";
            case 196:
                return "DotCode";
            case 197:
                return "Plural Stage";
            case 198:
                return "Multicode";
            case 199:
                return "UK Plessey";
            case 200:
                return "GridMatrix";
            case 201:
                return "HP Link";
            case 202:
                return "Telepen";
            case 203:
                return "C365";
            case 204:
                return "UDI Parsed Code";
            case 205:
                return "PostI4S";
            case 224:
                return "RFID Raw";
            case 225:
                return "RFID URI";
        }
        return "";
    }


    /**
     * Null unless build() found a Code ID; pass it to getBarcodeTypeByCodeId for the family
     * description.
     */
    public String getBarcodeCodeID() {
        return barcodeCodeID;
    }

    /**
     * The setters let callers overwrite what build() derived; a new Code ID is stored as given,
     * without being matched against the constants.
     */
    public void setBarcodeCodeID(String barcodeCodeID) {
        this.barcodeCodeID = barcodeCodeID;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this result.
     */
    public byte[] getBarcodeBytesData() {
        return barcodeBytesData;
    }

    public void setBarcodeBytesData(byte[] barcodeBytesData) {
        this.barcodeBytesData = barcodeBytesData;
    }

    /**
     * Returns -1 when no SSI ID was read; pass it to getBarcodeTypeBySSIID for the name.
     */
    public int getBarcodeSSIID() {
        return barcodeSSIID;
    }

    public void setBarcodeSSIID(int barcodeSSIID) {
        this.barcodeSSIID = barcodeSSIID;
    }
}
