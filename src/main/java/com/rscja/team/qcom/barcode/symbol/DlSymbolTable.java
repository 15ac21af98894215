package com.rscja.team.qcom.barcode.symbol;

/**
 * Maps Dl engine ids and identifier strings onto the shared numbering; the engine's numeric ids
 * pass through unchanged.
 */
public class DlSymbolTable implements IBarcodeSymbol_qcom {
    private static DlSymbolTable instance;
    private String logTag = "DlBarcodeSymbol";


    private DlSymbolTable() {
    }

    /**
     * Same pattern as the other tables: one lazily built instance, guarded by the synchronized
     * method.
     */
    public static synchronized DlSymbolTable getInstance() {
        if (instance == null) {
            synchronized (DlSymbolTable.class) {
                if (instance == null) {
                    instance = new DlSymbolTable();
                }
            }
        }
        return instance;
    }

    /**
     * Identity mapping: any int, including negative ones, comes back unchanged and nothing is
     * logged.
     */
    @Override
    public int getNewSymbolId(int symbolId) {
        // Ids of this engine are already in the common numbering
        return symbolId;
    }
    
    /**
     * Two-step lookup from a prefix string such as "]E0" to an internal number, then to the target
     * id; -1 when either step fails.
     */
    public int getSymbolIdByName(String symbolName) {
        int newSymbolId = -1;
        int symbolId = -1;
        // A null symbolName throws NullPointerException here, because there is no null check and
        // switching on a null String throws.
        switch (symbolName) {
	        /*linear 1d*/	        
	        case "]C0":
	            symbolId = 0;//UPC-A
	            break;
	        // Matching is exact and case-sensitive: "]em" and "]dm" are different entries, and so
	        // are "]Lm" and "]L0".
	        case "]C1":
	            symbolId = 1;//UPC-E
	            break;
	        case "]C2":
	            symbolId = 10;//EAN-8
	            break;
	        case "]C4":
	            symbolId = 11;//EAN-13
	            break;
	        case "]E0":
	            symbolId = 4;//Code 128
	            break;
	        case "]E3":
	            symbolId = 3;//C39
	            break;
	        case "]E4":
	            symbolId = 2;//Code 93
	            break;
	        case "]G0":
	            symbolId = 9;//Codabar
	            break;
	        case "]Hm":
	            symbolId = 14;//16K
	            break;
	        case "]Fm":
	            symbolId = 8;//C11
	            break;
	        case "]Im":
	            symbolId = 5;//I25
	            break;
	        case "]Mm":
	            symbolId = 15;//MSI-Plessey
	            break;
	        case "]L0":
	            symbolId = 25;//UCC. EAN 128
	            break;
	        case "]K0":
	            symbolId = 19;//Code 32
	            break;
	        case "]P0":
	            symbolId = 13;//C39 Full ASCII
	            break;
	        case "]Q1":
	            symbolId = 26;//GS1 DATABAR
	            break;
	        case "]e0":
	            symbolId = 17;//PDF417
	            break;
	        case "]X0":
	            symbolId = 6;//NEC 2 of 5
	            break;
	        case "]em":
	            symbolId = 16;//Data Matrix
	            break;
	        case "]gm":
	            symbolId = 24;//Aztec
	            break;
	        case "]S0":
	            symbolId = 12;//S25
	            break;
	        case "]T0":
	            symbolId = 18;//Trioptic Code
	            break;
	        case "]Lm":
	        	symbolId = 20;//MaxiCode	
	            break;
	        case "]dm":
	        	symbolId = 22;//datamatrix
	        	break;
	        case "]Am":
	        	symbolId = 7;//telepen
	            break;
	        case "]Qm":
	        	symbolId = 21;//SIPS
	            break;
	        case "]Um":
	        	symbolId = 23;//QR Code
	        	break;
	        default:
	            break;
	    }
        // Internal numbers 11 (from "]C4"), 12, 13, 19 and 24 have no case, so those prefixes
        // still end at -1.
        switch (symbolId) {
            case 0:
                newSymbolId = 3;//UPC-A
                break;
            case 1:
                newSymbolId = 31;//UPC-E
                break;
            case 2:
                newSymbolId =  6;//Code 93
                break;
            case 3:
                newSymbolId = 7;//C39
                break;
            case 4:
                newSymbolId =  13;//Code 128
                break;
            case 5:
                newSymbolId =  45;//I25
                break;
            case 6:
                newSymbolId =  27;//NEC 2 of 5
                break;
            // Several internal numbers share one target: 7 and 9 both give 4, and 16 and 22 both
            // give 43, so the result cannot be mapped back uniquely.
            case 7:
                newSymbolId = 4;//telepen
                break;
            case 8:
                newSymbolId = 1;//C11
                break;
            case 9:
                newSymbolId = 4;//Codabar
                break;
            case 10:
                newSymbolId = 5;//EAN-8
                break;
            case 14:
                newSymbolId = 2;//16K
                break;
            case 15:
                newSymbolId = 23;//MSI-Plessey
                break;
            case 16:
                newSymbolId = 43;//Data Matrix
                break;
            case 17:
                newSymbolId = 38;//PDF417
                break;
            case 18:
                newSymbolId = 36;//Trioptic Code
                break;
            case 20:
                newSymbolId =  11;//MaxiCode
                break;
            case 21:
            	newSymbolId =  25;//SIPS
                 break;            	
            case 22:
            	newSymbolId =  43;//datamatrix
                 break;
            case 23:
            	newSymbolId =  9;//QR Code
            	break;
            case 25:
            	newSymbolId = 10;//UCC. EAN 128
                break;
           case 26:
            	newSymbolId = 51;//GS1 DATABAR
                break;
            default:
                break;
        }

        // Unlike the other tables, a failed lookup is not logged here.
        return newSymbolId;
    }
}
