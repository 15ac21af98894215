package app.scan.event;

public class ScanBroadcastKeys {
    //----------------------Action Keys-----------------------//
    //扫描广播的 action
    public static final String SCAN_KEY_ACTION = "com.idatachina.SCANKEYEVENT";

    /**
     * The three key codes are consecutive values from 0xff0 to 0xff2, so a new code must not take
     * 0xff1 or 0xff2, which the up and down codes already use.
     */
    public static final int SCAN_KEY_CODE = 0xff0;
    public static final int SCAN_KEY_CODE_UP = 0xff1;
    public static final int SCAN_KEY_CODE_DOWN = 0xff2;
    // 扫描成功
    public static final int SCAN_SUCCESS = 1;
    //----------------------Intent Keys-----------------------//
    // Return barcode byte data
    public static final String EXTRA_BARCODE_BYTE_DATA = "barcodeByteData";
    // Return barcode String data
    public static final String EXTRA_BARCODE_STRING_DATA = "barcodeStringData";
    // Return barcode Hex data
    public static final String EXTRA_BARCODE_HEX_DATA = "barcodeHexData";
    // Barcode result status
    public static final String EXTRA_RESULT_STATUS = "resultStatus";
    // barcode result code
    public static final String EXTRA_BARCODE_RESULT_CODE = "barcodeResultCode";
    // Decode time
    public static final String EXTRA_BARCODE_DECODE_TIME = "barcodeDecodeTime";
    // barcodeCode
    public static final String EXTRA_BARCODE_CODE = "barcodeCode";
    // barcodeName
    public static final String EXTRA_BARCODE_NAME = "barcodeNAME";
}
