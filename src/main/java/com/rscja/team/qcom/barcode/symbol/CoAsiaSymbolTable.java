/*
 * Turns a scanner's symbology slot number or symbology name into one of two numeric ids, and
 * returns -1 when there is no match. There is one shared instance, which getInstance creates on
 * first use. The slot fields tie the two methods together. getNewSymbolId maps a slot straight to
 * an id. getSymbolIdByName first turns a name into a slot and then the slot into an id. The two
 * methods map the same slot to different numbers: slot1 gives 12 from getNewSymbolId but 1 from
 * getSymbolIdByName, so a caller must know which method produced a value.
 */
package com.rscja.team.qcom.barcode.symbol;

import com.rscja.team.qcom.utility.LogUtility_qcom;

public class CoAsiaSymbolTable implements IBarcodeSymbol_qcom {
    // Symbology slots, paired with the type names below
    private final int slot1 = 1;
    /**
     * Each slot is final and is set from a literal, so Java treats it as a constant variable; that
     * is what lets both switch statements use it as a case label. Setting one from a computed
     * value would stop the switches from compiling.
     */
    private final int slot2 = 2;
    private final int slot3 = 3;
    private final int slot4 = 4;
    private final int slot5 = 5;
    private final int slot6 = 6;
    private final int slot7 = 7;
    private final int slot8 = 8;
    private final int slot9 = 9;
    private final int slot10 = 10;
    private final int slot11 = 11;
    private final int slot12 = 12;
    private final int slot13 = 13;
    private final int slot14 = 14;
    private final int slot15 = 15;
    private final int slot16 = 16;
    private final int slot17 = 17;
    private final int slot18 = 18;
    private final int slot19 = 19;
    private final int slot20 = 20;
    private final int slot21 = 21;
    private final int slot22 = 22;
    private final int slot23 = 23;
    private final int slot24 = 24;

    //类型名称定义
    private final String upcAName = "UPC-A";//slot1
    private final String upcEName = "UPC-E";//slot2
    private final String c39Name = "C39";//slot3
    private final String c128Name = "C128";//slot4
    private final String i25Name = "I25";//slot5
    private final String c93Name = "C93";//slot6
    private final String gs1DatabarName = "GS1 DATABAR";//slot7
    /**
     * MSI is slot8, which has no case in getNewSymbolId, so getNewSymbolId(8) returns -1. Through
     * getSymbolIdByName the name "MSI" maps to 7.
     */
    private final String msiName = "MSI";//slot8
    private final String codeBlockFName = "CODEBLOCK F";//slot9
    
    private final String pdf417Name = "PDF417";//slot10
    private final String microPdfName = "MICROPDF";//slot11
    private final String maxiCodeName = "MAXICODE";//slot12
    private final String qrCodeName = "QR CODE";//slot13
    private final String dataMatrixName = "DATA MATRIX";//slot14
    private final String aztecName = "AZTEC";//slot15
    private final String haxinName = "HAXIN";//slot16
    private final String matrix25Name = "MATRIX 25";//slot17
    
    /**
     * TRIOPTIC is slot18, which also has no case in getNewSymbolId, so it returns -1 there.
     * getSymbolIdByName maps "TRIOPTIC" to 17.
     */
    private final String triopticName = "TRIOPTIC";//slot18
    private final String telepenName = "TELEPEN";//slot19
    private final String straight25Name = "STRAIGHT 25";//slot20
    private final String c11Name = "C11";//slot21
    
    private final String ean13Name = "EAN-13";//slot22
    private final String ean8Name = "EAN-8";//slot23
    /**
     * Unlike the other names, this one is mixed case. Because matching is case-sensitive,
     * "CODABAR" finds no slot and gives -1.
     */
    private final String codabarName = "Codabar";//slot24
    
    
    
    
    
    /**
     * Set only inside getInstance. The private constructor below leaves no other way to create
     * this object.
     */
    private static CoAsiaSymbolTable instance;
    /**
     * Prefixes the debug messages written when a lookup fails.
     */
    private String logTag = "CoAsiaBarcodeSymbol";


    private CoAsiaSymbolTable() {
    }

    /**
     * The whole method holds the class lock, so only one thread can reach the null test at a time.
     * The first call creates the instance and every later call returns that same object.
     */
    public static synchronized CoAsiaSymbolTable getInstance() {
        if (instance == null) {
            synchronized (CoAsiaSymbolTable.class) {
                if (instance == null) {
                    instance = new CoAsiaSymbolTable();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a slot number to an id with one switch. For example, 13 returns 43 and 1 returns 12.
     * Any value without a case returns -1 after a debug log: 0, negative numbers, 8, 18, and
     * anything above 24.
     */
    @Override
    public int getNewSymbolId(int symbolId) {
        int newSymbolId = -1;
        switch (symbolId) {
            case slot1:
                newSymbolId = 12;//UPC-A
                break;
            case slot2:
                newSymbolId = 4;
                break;
            case slot3:
                newSymbolId = 3;
                break;
            case slot4:
                newSymbolId = 45;
                break;
            case slot5:
                newSymbolId = 5;
                break;
            case slot6:
                newSymbolId = 38;
                break;
            case slot7:
                newSymbolId = 23;
                break;
            case slot9:
                newSymbolId = 11;
                break;
            case slot10:
                newSymbolId = 10;//PDF417
                break;
            case slot11:
                newSymbolId = 9;//MICROPDF
                break;
            case slot12:
                newSymbolId = 25;//MAXICODE
                break;
            case slot13:
                newSymbolId = 43;//QR CODE
                break;
            case slot14:
                // Slot14 maps to 0, so 0 is a real result. Only -1 means there was no mapping.
                newSymbolId = 0;//DATA MATRIX
                break;
            case slot15:
                newSymbolId = 30;//AZTEC
                break;
            case slot16:
                newSymbolId = 27;//HANXIN
                break;
            case slot17:
                newSymbolId = 50;//MATRIX 25
                break;
            case slot19:
                newSymbolId = 22;//TELEPEN
                break;
            case slot20:
                newSymbolId = 2;//STRAIGHT 25
                break;
            case slot21:
                newSymbolId = 7;//C11
                break;
            case slot22:
                newSymbolId = 6;//EAN-13
                break;
            case slot23:
                newSymbolId = 13;//EAN-8
                break;
            case slot24:
                newSymbolId = 1;//Codabar
                break;
            default:
                break;
        }
        // The failure is only logged; -1 is still returned, so the caller has to check for it.
        if (newSymbolId == -1) {
            LogUtility_qcom.myLogDebug(logTag, "获取转换id失败,原始symbolId=" + symbolId);
        }
        return newSymbolId;
    }
    
    /**
     * Works in two stages: name to slot, then slot to id. Returns -2 for a null name and -1 for a
     * name that matches no case. For example, "QR CODE" becomes slot13 and then 12.
     */
    public int getSymbolIdByName(String symbolName) {
        // This check has to come first, because a switch on a null String throws
        // NullPointerException.
        if (symbolName == null) {
            LogUtility_qcom.myLogDebug(logTag, "获取转换id失败,原始codeName = null");
            return -2;
        }else{
            LogUtility_qcom.myLogDebug(logTag, "原始codeName = " + symbolName);
        }
        int newSymbolId = -1;
        int symbolId = -1;
        // There is no trimming or case folding, so " QR CODE" or "qr code" leaves symbolId at -1.
        // An unmatched name then falls through the second switch and returns -1.
        switch (symbolName) {
	        /*linear 1d*/	        
	        case upcAName:
	            symbolId = slot1;
	            break;
	        case upcEName:
	            symbolId = slot2;
	            break;
	        case c39Name:
	            symbolId = slot3;
	            break;
	        case c128Name:
	            symbolId = slot4;
	            break;
	        case i25Name:
	            symbolId = slot5;
	            break;
	        case c93Name:
	            symbolId = slot6;
	            break;
	        case gs1DatabarName:
	            symbolId = slot7;
	            break;
	        case msiName:
	            symbolId = slot8;
	            break;
	        case codeBlockFName:
	            symbolId = slot9;
	            break;
	        /*2D*/
	        case pdf417Name:
	            symbolId = slot10;
	            break;
	        case microPdfName:
	            symbolId = slot11;
	            break;
	        case maxiCodeName:
	            symbolId = slot12;
	            break;
	        case qrCodeName:
	            symbolId = slot13;
	            break;
	        case dataMatrixName:
	            symbolId = slot14;
	            break;
	        case aztecName:
	            symbolId = slot15;
	            break;
	        case haxinName:
	            symbolId = slot16;
	            break;
	        case matrix25Name:
	            symbolId = slot17;
	            break;
	        case 	triopticName:
        		symbolId = slot18;
        		break;
        	case telepenName:
        		symbolId = slot19;
        		break;
        	case straight25Name:
        		symbolId = slot20;
        		break;
        	case c11Name:
        		symbolId = slot21;
        		break;
        		
        	case ean13Name:
        		symbolId = slot22;
        		break;
        	case ean8Name:
        		symbolId = slot23;
        		break;
        	case codabarName:
        		symbolId = slot24;
        		break;
	        default:
	            break;
	    }
        // This second stage uses its own numbering and does not reuse getNewSymbolId. It mostly
        // counts up with the slot number, but not always: slot19 gives 19, slot20 gives 18, and
        // slot2 gives 23.
        switch (symbolId) {
            case slot1:
                newSymbolId = 1;//UPC-A
                break;
            case slot2:
                newSymbolId = 23;//UPC-E
                break;
            case slot3:
                newSymbolId =  2;//C39
                break;
            case slot4:
                newSymbolId = 3;//C128
                break;
            case slot5:
                newSymbolId =  4;//I25
                break;
            case slot6:
                newSymbolId =  5;//C93
                break;
            case slot7:
                newSymbolId =  6;//GS1 DATABAR
                break;
            case slot8:
                newSymbolId = 7;//MSI
                break;
            case slot9:
                newSymbolId = 8;//CODEBLOCK F
                break;
            case slot10:
                newSymbolId = 9;//PDF417
                break;
            case slot11:
                newSymbolId = 10;//MICROPDF
                break;
            case slot12:
                newSymbolId = 11;//MAXICODE
                break;
            case slot13:
                newSymbolId = 12;//QR CODE
                break;
            case slot14:
                newSymbolId = 13;//DATA MATRIX
                break;
            case slot15:
                newSymbolId = 14;//AZTEC
                break;
            case slot16:
                newSymbolId = 15;//HANXIN
                break;
            case slot17:
                newSymbolId = 16;//MATRIX 25
                break;
            case slot18:
                newSymbolId = 17;//TRIOPTIC
                break;
            case slot19:
                newSymbolId = 19;//TELEPEN
                break;
            case slot20:
                newSymbolId = 18;//STRAIGHT 25
                break;
            case slot21:
                newSymbolId = 20;//C11
                break;
            case slot22:
                newSymbolId = 21;//EAN-13
                break;
            case slot23:
                newSymbolId = 22;//EAN-8
                break;
            case slot24:
                newSymbolId = 24;//Codabar
                break;
            default:
                break;
        }

        // Logs the original name rather than the slot, because an unknown name never received a
        // slot.
        if (newSymbolId == -1) {
            LogUtility_qcom.myLogDebug(logTag, "获取转换id失败,原始codeName=" + symbolName);
        }
        return newSymbolId;
    }
}
