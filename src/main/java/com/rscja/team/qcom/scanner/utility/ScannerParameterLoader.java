/*
 * Loads scanner settings from an XML file on external storage into a ScannerParameterEntity.
 * parseXmlRecords reads the file with a pull parser and turns each element other than "root" into
 * a map from tag name to text. parseSettingsRecord then walks that map, converts recognized values
 * to booleans or integers, and copies them into an entity builder. loadScannerParameter is the
 * public entry point and only delegates. A missing, unreadable or empty file yields null rather
 * than an entity filled with defaults.
 */
package com.rscja.team.qcom.scanner.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.rscja.deviceapi.StringConcat;
import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ScannerParameterLoader {
    /**
     * Element names expected in the XML file; a tag must match the string value exactly, case
     * included, to be picked up by parseSettingsRecord, and only some of these keys are handled
     * there.
     */
    public static final String KEY_BARCODE_FORMAT                                = "BarcodeFormat";
    public static final String KEY_RFID_FORMAT                                   = "RFIDFormat";
    public static final String KEY_SUCCESS_SOUND                                 = "SuccessSound";
    public static final String KEY_VIBRATE                                       = "Vibrate";
    public static final String KEY_GS1_PARSING                         = "GS1Parsing";

    public static final String KEY_BARCODE_CONTINUOUS_SCAN                       = "BarcodeContinuousScan";
    public static final String KEY_UHF_CONTINUOUS                                = "UHFContinuous";
    public static final String KEY_SCAN_AUXILIARY_LIGHT                          = "ScanAuxiliaryLight";
    public static final String KEY_BARCODE_CONTINUOUS_SCAN_TIMEOUT               = "BarcodeContinuousScanTimeOut"; //连续扫描超时
    public static final String KEY_UHF_CONTINUOUS_SCAN_TIMEOUT                   = "UHFContinuousScanTimeOut";
    public static final String KEY_BARCODE_CONTINUOUS_SCAN_INTERVAL_TIME         = "BarcodeContinuousScanIntervalTime"; //连续扫描间隔
    public static final String KEY_UHF_CONTINUOUS_SCAN_INTERVAL_TIME             = "UHFContinuousScanIntervalTime";
    public static final String KEY_ILLUMINATION_POWER_LEVEL                      = "IlluminationPowerLevel";

    public static final String KEY_ENTER                                         = "Enter";
    public static final String KEY_TAB                                           = "Tab";
    public static final String KEY_SPACE                                         = "Space";
    /**
     * The file must use this string value as the element name, not a spelling derived from the
     * constant's name.
     */
    public static final String KEY_RELEASE_SCAN_KEY_STOP_SCAN                    = "ReleaseScanKeySotpScan";
    public static final String KEY_OUTPUT_MODE                                   = "OutputMode";

    public static final String KEY_SCANNER_FIRST_INIT                            = "Scanner_FirstInit";
    public static final String KEY_SCANNER_FIRST_SET_SCAN_P                      = "Scanner_FirstSetScanP";
    public static final String KEY_SCAN_FAILURE_SOUND                            = "ScanFailureSound";
    public static final String KEY_SCANNER_SORT                                  = "Scanner_Sort";
    //扫描失败广播
    public static final String KEY_SCAN_FAILURE_BROADCAST                        = "ScanFailureBroadcast";
    public static final String KEY_SCAN_TIMEOUT                                  = "ScanTimeOut";
    public static final String KEY_CO_ASIA_MIRROR                                = "CoAsiaMirror";
    public static final String KEY_BARCODE_CONTINUOUS_SCAN_MODE                  = "BarcodeContinuousScanMode";
    public static final String KEY_INTERCEPT_SCAN_KEY                            = "InterceptScanKey";
    //LF的低4字节
    public static final String KEY_RFID_LF_LAST4BYTES                            = "RFID_LF_Last4Bytes";

    public static final String KEY_BARCODE_NOT_REPEAT                            = "BarcodeNotRepeat";

    public static final String KEY_SCANNER_DEBUG                                 = "Scanner_Debug";
    public static final String KEY_BARCODE_BROADCAST_ACTION                      = "BarcodeBroadcastAction";
    public static final String KEY_BARCODE_BROADCAST_DATA                        = "BarcodeBroadcastDataKey";
    //设置后缀
    public static final String KEY_SUFFIX                                        = "Suffix";
    //设置前缀
    public static final String KEY_PREFIX                                        = "Prefix";
    //截取从左数第几位开始
    public static final String KEY_START_INDEX                                   = "StartIndex";
    //截取到右数第几位
    public static final String KEY_END_INDEX                                     = "EndIndex";
    //过滤字符
    public static final String KEY_FILTER_CHARS                                  = "FilterChars";
    //释放扫描去开启扫描
    public static final String KEY_SCAN_ON_RELEASE                               = "ScanOnRelease";
    public static final String KEY_BARCODE_2D                                    = "Barcode2D";

    //扫描头是否启用
    public static final String KEY_SCANNER_ENABLE                                = "Scanner_Enable";

    /**
     * Built once per instance as external storage directory, then Scanner, data and the file name;
     * with storage at /sdcard this gives /sdcard/Scanner/data/KeyboardHelperParam.xml.
     */
    public final String filePath = StringConcat.concat(new StringBuilder().append(Environment.getExternalStorageDirectory())
            .append(File.separator).append("Scanner").append(File.separator).append("data"),
            File.separator, "KeyboardHelperParam.xml");
    public String logTag = "ScannerParameterUtility";

    public ScannerParameterLoader() {}

    /**
     * Returns whatever parseSettingsRecord yields, so callers must handle null when no settings
     * file could be read.
     */
    public ScannerParameterEntity loadScannerParameter(final Context context){
        return parseSettingsRecord(context);
    }

    /**
     * Reads the fixed filePath, not a caller-supplied path, and maps each known key to one builder
     * setter.
     */
    public final ScannerParameterEntity parseSettingsRecord(final Context context) {
        HashMap<String, String> map = parseXmlRecords(filePath);
        // A null map (missing file or parse error) and an empty map (only a root element) both end
        // in a null result.
        if (map != null && map.size() != 0) {
            ScannerParameterEntity.Builder builder = new ScannerParameterEntity.Builder();
            // Each entry is tested against every key with independent ifs; HashMap order is
            // unspecified, but each name appears once in the map, so the order does not change the
            // result.
            for (Map.Entry<String,String> entry : map.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                // Only NumberFormatException is caught, so one bad integer skips that entry alone
                // while the loop carries on.
                try {
                LogUtility_qcom.myLogDebug(logTag,String.format("setSettingParameterFromRecord key=%s,val=%s",key,val));

                // Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes"
                // or empty text all give false rather than an error.
                if (key.equals(KEY_RELEASE_SCAN_KEY_STOP_SCAN)) {
                    builder.setReleaseScanKeyOnStopScan(Boolean.parseBoolean(val));
                }

                if (key.equals(KEY_VIBRATE)) {
                    LogUtility_qcom.myLogDebug(logTag,"Boolean.parseBoolean(val)1:"+Boolean.parseBoolean(val));
                    builder.setVibrate(Boolean.parseBoolean(val));
                }

                if (key.equals(KEY_SUCCESS_SOUND)) {
                    LogUtility_qcom.myLogDebug(logTag,"Boolean.parseBoolean(val)2:"+Boolean.parseBoolean(val));
                    builder.setSuccessSound(Boolean.parseBoolean(val));
                }
                if (key.equals(KEY_SCAN_FAILURE_SOUND)) {
                    builder.setFailureSound(Boolean.parseBoolean(val));
                }

                if (key.equals(KEY_ENTER)) {
                    builder.setEnter(Boolean.parseBoolean(val));
                }
                if (key.equals(KEY_TAB)) {
                    builder.setTab(Boolean.parseBoolean(val));
                }

                if (key.equals(KEY_OUTPUT_MODE)) {
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text.
                    // It is caught at the end of the loop, so only that entry is skipped and the
                    // rest still load.
                    builder.setOutputMode(Integer.parseInt(val));
                }
                if (key.equals(KEY_BARCODE_BROADCAST_ACTION)) {
                    builder.setScanResultBroadcastAction(val);
                }
                if (key.equals(KEY_BARCODE_BROADCAST_DATA)) {
                    builder.setScanResultBroadcastKey(val);
                }
                if (key.equals(KEY_SUFFIX)) {
                    builder.setSuffix(val);
                }
                if (key.equals(KEY_PREFIX)) {
                    builder.setPrefix(val);
                }
                // StartIndex and EndIndex become the left and right trim counts; "3" gives 3,
                // while "3 " with a trailing space throws and is skipped.
                if (key.equals(KEY_START_INDEX)) {
                    builder.setInterceptTrimLeft(Integer.parseInt(val));
                }
                if (key.equals(KEY_END_INDEX)) {
                    builder.setInterceptTrimRight(Integer.parseInt(val));
                }
                if (key.equals(KEY_FILTER_CHARS)) {
                    builder.setFilterChars(val);
                }

                // The format is stored as a plain integer; the value is not range-checked here.
                if (key.equals(KEY_BARCODE_FORMAT)) {
                    builder.setBarcodeFormat(Integer.parseInt(val));
                }

                if (key.equals(KEY_BARCODE_CONTINUOUS_SCAN)) {
                    builder.setBarcodeContinuousScan(Boolean.parseBoolean(val));
                }
                if (key.equals(KEY_BARCODE_CONTINUOUS_SCAN_INTERVAL_TIME)) {
                    builder.setBarcodeContinuousScanIntervalTime(Integer.parseInt(val));
                }
                if (key.equals(KEY_BARCODE_CONTINUOUS_SCAN_TIMEOUT)) {
                    builder.setBarcodeContinuousScanTimeOut(Integer.parseInt(val));
                }

                if (key.equals(KEY_SCAN_FAILURE_BROADCAST)) {
                    builder.setScanFailureBroadcast(Boolean.parseBoolean(val));
                }
                if (key.equals(KEY_SCAN_ON_RELEASE)) {
                    builder.setReleaseScanKeyOnStartScan(Boolean.parseBoolean(val));
                }

                if (key.equals(KEY_BARCODE_2D)) {
                    builder.setEnableBarcode2D(Boolean.parseBoolean(val));
                }

                if (key.equals(KEY_SCANNER_ENABLE)) {
                    builder.setEnableScanner(Boolean.parseBoolean(val));
                }
                } catch (NumberFormatException e) {
                    // Only the key is logged, and the builder keeps its default for that setting.
                    LogUtility_qcom.myLogDebug(logTag, "setSettingParameterFromRecord invalid number key=" + key);
                }
            }
            // Settings absent from the file keep whatever defaults the builder starts with.
            return builder.build();
        } else {
            // Null lets the caller tell "nothing loaded" apart from an entity built from file
            // data.
            return null;
        }
    }

    /**
     * Synchronized on the loader instance, so concurrent parses through the same loader run one at
     * a time; returns a flat tag-to-text map, or null on a missing file or any failure.
     */
    public final synchronized HashMap<String, String> parseXmlRecords(String path) {
        FileInputStream fis = null;
        try {
            HashMap<String, String> hashMap = null;
            String xmlPath = path;
            File file = new File(xmlPath);
            // A missing file is logged and returns null without opening a stream, so the finally
            // block has nothing to close.
            if (!file.exists()) {
                LogUtility_qcom.myLogDebug(logTag, "getXMLData xml路径不存在　path=" + xmlPath);
                return null;
            } else {
                fis = new FileInputStream(file);
                XmlPullParser parser = Xml.newPullParser();
                // The encoding is forced to UTF-8 regardless of any declaration in the file.
                parser.setInput(fis, "UTF-8"); //为Pull解释器设置要解析的XML数据
                int eventType = parser.getEventType();
                // Walks events until END_DOCUMENT; every branch falls through to the parser.next()
                // call at the bottom.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            // The wrapper element is skipped so only its children become entries;
                            // any other element name, known or not, is stored.
                            if (!name.equals("root")) {
                                String key = parser.getName();
                                // nextText moves the parser to the element's END_TAG, so the later
                                // next() steps past it. An element holding child elements makes
                                // nextText throw, which drops the whole result to null below.
                                String val = parser.nextText();
                                // A repeated element name overwrites the earlier value, so the
                                // last occurrence wins.
                                if (hashMap != null) {
                                    hashMap.put(key, val);
                                }
                            }
                            break;
                        // getEventType reports START_DOCUMENT first, so the map exists before any
                        // START_TAG is seen.
                        case XmlPullParser.START_DOCUMENT:
                            hashMap = new HashMap<>();
                            break;
                    }
                    eventType = parser.next();
                }
                // A file holding only the root element returns an empty map, which the caller
                // treats the same as null.
                return hashMap;
            }
        } catch (Exception e) {
            // Any exception, including a malformed file, discards entries already read and returns
            // null.
            LogUtility_qcom.myLogDebug(logTag, "-------getXMLData()------excepion=" + e.getMessage());
            return null;
        } finally {
            // Runs on every path after the stream was opened, including early returns and
            // exceptions; a failure while closing is ignored so the result stays unchanged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
