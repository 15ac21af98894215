/*
 * Gives apps one entry point to the device's barcode scanner by forwarding each call to a QCOM or
 * MTK implementation, which is chosen once, when the singleton is first built. getInstance creates
 * the object, and its constructor asks CWDeviceInfo for the device team and stores the matching
 * utility in a static field. Each overridden method then uses that field. Each method drops the
 * call silently when the Context is null. open, close, startScan and stopScan also drop it when
 * the ModuleType is null. Otherwise each method passes its arguments on unchanged, holding the
 * instance lock. The public string constants at the end hold key and action names.
 */
package com.rscja.barcode;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IBarcodeUtility;
import com.rscja.team.mtk.barcode.ScannerBarcodeUtility;
import com.rscja.team.qcom.barcode.QcomBarcodeUtility;

public class BarcodeUtility implements IBarcodeUtility {
    
    /**
     * 模式 Mode
     */
    public enum ModuleType {
        /** -模块类型 Module Type- 1维条码 1D bar code*/
        BARCODE_1D(0),
        /**
         * -模块类型 Module Type- 2维条码 2D bar code
         */
        BARCODE_2D_H(1),
        /** -模块类型 Module Type- 2维条码 2D bar code */
        BARCODE_2D(2),
        /**
         * 自动适配模块类型
         * Automatically adapt to the module type
         */
        AUTOMATIC_ADAPTATION(101);

        /**
         * Numeric code of each module type, returned by getValue. The codes are not consecutive:
         * AUTOMATIC_ADAPTATION has ordinal 3 but value 101, so never derive a code from ordinal().
         */
        private final int value;

        private ModuleType(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }
    }
    
    /**
     * Implementation that every overridden method forwards to. It is assigned only in the
     * constructor, and the constructor runs once, so the choice is fixed for the life of the
     * process.
     */
    private static IBarcodeUtility iScanner;
    private static BarcodeUtility single = null;

    /**
     * Picks the delegate by device team: QCOM gives QcomBarcodeUtility and MTK gives
     * ScannerBarcodeUtility. For any other team no assignment happens and iScanner stays null.
     */
    private BarcodeUtility() {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            iScanner = QcomBarcodeUtility.getInstance();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
            iScanner = ScannerBarcodeUtility.getInstance();
        }
    }

  
    /**
     * Creates the single instance on first call under the class lock. Later calls return the same
     * object, whose delegate reflects the device team read at that first call.
     */
    public static synchronized BarcodeUtility getInstance() {
        if (single == null) {
            synchronized (BarcodeUtility.class) {
                if (single == null) {
                    single = new BarcodeUtility();
                }
            }
        }
        return single;
    }
    
    
    
    /**
     * Forwarding methods are synchronized on the single instance, so calls from different threads
     * reach the delegate one at a time. Here, a null context or a null type ends the call with no
     * error and no effect.
     */
    @Override
    public synchronized void open(Context context, ModuleType type) {

        if (context == null || type == null) {
            return;
        }
        
        this.iScanner.open(context,type);

    }

    
    @Override
    public synchronized void close(Context context, ModuleType type) {

        if (context == null || type == null) {
            return;
        }
        
        this.iScanner.close(context,type);

    }

    @Override
    public synchronized void startScan(Context context,ModuleType type) {

        if (context == null || type == null) {
            return;
        }

        this.iScanner.startScan(context,type);

    }

    @Override
    public synchronized void stopScan(Context context, ModuleType type) {

        if (context == null || type == null) {
            return;
        }

        this.iScanner.stopScan(context,type);

    }

    /**
     * Only the context is checked. mode reaches the delegate with no range check here, and the
     * delegate alone decides what each value means.
     */
    @Override
    public synchronized void setOutputMode(Context context, int mode) {

        if (context == null) {
            return;
        }

        this.iScanner.setOutputMode(context,mode);

    }

    /**
     * time is forwarded unchanged. Zero, negative or very large values are not checked here, and
     * the unit is whatever the delegate expects.
     */
    @Override
    public synchronized void setScanOutTime(Context context, int time) {

        if (context == null) {
            return;
        }

        this.iScanner.setScanOutTime(context,time);

    }

    /**
     * action and extra are not checked for null or empty here; they go to the delegate as given.
     */
    @Override
    public synchronized void setScanResultBroadcast(Context context, String action, String extra) {

        if (context == null) {
            return;
        }

        this.iScanner.setScanResultBroadcast(context,action,extra);

    }

    @Override
    public synchronized void openKeyboardHelper(Context context) {

        if (context == null) {
            return;
        }

        this.iScanner.openKeyboardHelper(context);

    }

    @Override
    public synchronized void closeKeyboardHelper(Context context) {

        if (context == null) {
            return;
        }

        this.iScanner.closeKeyboardHelper(context);

    }

    @Override
    public synchronized void enablePlaySuccessSound(Context context, boolean enable) {

        if (context == null) {
            return;
        }

        this.iScanner.enablePlaySuccessSound(context,enable);

    }

    @Override
    public synchronized void enablePlayFailureSound(Context context, boolean enable) {

        if (context == null) {
            return;
        }

        this.iScanner.enablePlayFailureSound(context,enable);

    }

    @Override
    public synchronized void enableVibrate(Context context, boolean enable) {

        if (context == null) {
            return;
        }

        this.iScanner.enableVibrate(context,enable);

    }

    @Override
    public synchronized void enableEnter(Context context, boolean enable) {

        if (context == null) {
            return;
        }

        this.iScanner.enableEnter(context,enable);

    }

    @Override
    public synchronized void enableTAB(Context context, boolean enable) {

        if (context == null) {
            return;
        }

        this.iScanner.enableTAB(context,enable);

    }

    /**
     * suffix may be null or empty when it reaches the delegate, because only the context is
     * checked.
     */
    @Override
    public synchronized void setSuffix(Context context, String suffix) {

        if (context == null) {
            return;
        }

        this.iScanner.setSuffix(context,suffix);

    }

    @Override
    public synchronized void setPrefix(Context context, String prefix) {

        if (context == null) {
            return;
        }

        this.iScanner.setPrefix(context,prefix);

    }

    /**
     * isPreamble is an int, not a boolean. Every value, including zero and negatives, is forwarded
     * as is.
     */
    @Override
    public synchronized void interceptTrimLeft(Context context, int isPreamble) {

        if (context == null) {
            return;
        }

        this.iScanner.interceptTrimLeft(context,isPreamble);

    }

    @Override
    public synchronized void interceptTrimRight(Context context, int isPostamble) {

        if (context == null) {
            return;
        }

        this.iScanner.interceptTrimRight(context,isPostamble);

    }

    /**
     * characters is forwarded without a null check or any parsing here.
     */
    @Override
    public synchronized void filterCharacter(Context context, String characters) {

        if (context == null) {
            return;
        }

        this.iScanner.filterCharacter(context,characters);

    }

    /**
     * type here is a plain int, not a ModuleType, and is not checked against the ModuleType codes.
     */
    @Override
    public synchronized void setBarcodeEncodingFormat(Context context, int type) {

        if (context == null) {
            return;
        }

        this.iScanner.setBarcodeEncodingFormat(context,type);

    }

    @Override
    public synchronized void enableContinuousScan(Context context, boolean enable) {

        if (context == null) {
            return;
        }

        this.iScanner.enableContinuousScan(context,enable);

    }

    /**
     * intervalTime and, below, timeOut are forwarded unchanged. Any limits on them are applied, if
     * at all, by the delegate.
     */
    @Override
    public synchronized void setContinuousScanIntervalTime(Context context, int intervalTime) {

        if (context == null) {
            return;
        }

        this.iScanner.setContinuousScanIntervalTime(context,intervalTime);

    }

    @Override
    public synchronized void setContinuousScanTimeOut(Context context, int timeOut) {

        if (context == null) {
            return;
        }

        this.iScanner.setContinuousScanTimeOut(context,timeOut);

    }

    @Override
    public synchronized void setScanFailureBroadcast(Context context, boolean enable) {

        if (context == null) {
            return;
        }

        this.iScanner.setScanFailureBroadcast(context,enable);

    }

    @Override
    public synchronized void setReleaseScan(Context context, boolean enable) {

        if (context == null) {
            return;
        }

        this.iScanner.setReleaseScan(context,enable);

    }

    /**
     * paramId and paramValue go to the delegate with no range or validity check.
     */
    @Override
    public synchronized void setParam_zebra(Context context, int paramId, int paramValue) {

        if (context == null) {
            return;
        }

        this.iScanner.setParam_zebra(context,paramId,paramValue);

    }


    /**
     * The names of these constants do not always match their text; for example,
     * SCANNER_RELEASESCAN holds "scanner_cbERKOS". Refer to them by the constant rather than
     * retyping the string.
     */
    public final static String SCANNER_RELEASESCAN="scanner_cbERKOS";
    public final static String SCANNER_BROADCAST_ACTION = "scanner_etBroadcast";
    public final static String SCANNER_CONTINUOUS = "scanner_Continuous";
    public final static String SCANNER_CONTINUOUS_INTREVALTIME = "scanner_ContinuousIntervalTime";
    public final static String SCANNER_FORMAT_BARCODE="scanner_format_barcode";
    public final static String SCANNER_BARCODENOTREPEAT="scanner_BarcodeNotRepeat";
    public final static String SCANNER_BROADCAST_EXTRA = "scanner_etBroadcastKey";
    public final static String SCANNER_SCANKEYCODE_3="scanner_scanKeyCode_3";
    public final static String SCANNER_SCANKEYCODE_1="scanner_scanKeyCode_1";

    public final static String SCANNER_FILTERCHARS = "scanner_FilterChars";
    public final static String SCANNER_FAILUREBROADCAST = "scanner_failureBroadcast";
    public final static String SCANNER_BARCODE_1D = "scanner_cbBarcode1D";
    public final static String SCANNER_VIBRATE = "scanner_Vibrate";
    public final static String SCANNER_SUFFIX = "scanner_etSuffix";
    public final static String SCANNER_TAB = "scanner_cbTab";
    public final static String SCANNER_ENTER = "scanner_cbEnter";
    public final static String SCANNER_ENDINDEX = "scanner_etEndIndex";
    public final static String SCANNER_FAILURESOUND = "scanner_failureSound";
    public final static String SCANNER_OUTPUTMODE = "scanner_target";
    public final static String SCANNER_SOUND = "scanner_Sound";
    public final static String SCANNER_TIMEOUT = "scanner_TimeOut";
    public final static String SCANNER_PREFIX = "scanner_etPrefix";
    public final static String SCANNER_CONTINUOUSTIMEOUT = "scanner_ContinuousTimeOut";
    public final static String SCANNER_KEYBORADHELPER_OPEN = "scanner_cbOpen";
    public final static String SCANNER_CONTINUOUSMODE = "ContinuousMode";
    public final static String SCANNER_ILLUMINATIONPOWERLEVEL="scanner_IlluminationPowerLevel";
    public final static  String SCANNER_STARTINDEX = "scanner_etStartIndex";
    public final static String SCANNER_BARCODE_2D = "scanner_cbBarcode2D_s";
	
	
    /**
     * Two private request action names with different prefixes, and a public response action name
     * that callers can compare against.
     */
    private final static String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    private final static String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST2 = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    public static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";
}
