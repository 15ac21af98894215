/*
 * Reads saved scanner settings from an XML file on external storage and turns them into a
 * ScannerParameterEntity. getScannerParameter calls buildParameterEntity, which has parseXmlFile
 * flatten the file into a map from element name to text. It then copies the entries it recognises
 * into an entity builder, converting each value to a boolean, an int or a string by key. The KEY_
 * constants are the element names matched. A missing or unparsable file, or one with no elements,
 * yields null instead of an entity.
 */
package com.rscja.team.qcom.scanner;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ScannerParameterUtility {
    // 声音
    public static final String KEY_SUCCESS_SOUND = "SuccessSound";
    // 震动
    public static final String KEY_VIBRATE = "Vibrate";
    // GS1解析
    public static final String KEY_GS1_PARSING = "GS1Parsing";
    // 连续扫描
    public static final String KEY_BARCODE_CONTINUOUS_SCAN = "BarcodeContinuousScan";
    // UHF连续扫描
    public static final String KEY_UHF_CONTINUOUS = "UHFContinuous";
    // 扫描辅助灯
    public static final String KEY_SCAN_AUXILIARY_LIGHT = "ScanAuxiliaryLight";
    // 扫描头续扫超时时间
    public static final String KEY_BARCODE_CONTINUOUS_SCAN_TIMEOUT = "BarcodeContinuousScanTimeOut";
    /**
     * The UHF timeout and the two interval keys below have no case in buildParameterEntity, except
     * the barcode interval key, which is mapped there.
     */
    public static final String KEY_UHF_CONTINUOUS_SCAN_TIMEOUT = "UHFContinuousScanTimeOut";
    public static final String KEY_BARCODE_CONTINUOUS_SCAN_INTERVAL = "BarcodeContinuousScanIntervalTime";
    public static final String KEY_UHF_CONTINUOUS_SCAN_INTERVAL = "UHFContinuousScanIntervalTime";
    // 扫描头照明电流
    public static final String KEY_ILLUMINATION_POWER_LEVEL = "IlluminationPowerLevel";
    // 结束符<CR>
    public static final String KEY_ENTER = "Enter";
    // 结束符<TAB>
    public static final String KEY_TAB = "Tab";
    // 结束符<SPACE>
    public static final String KEY_SPACE = "Space";
    // 松开按键结束扫描
    public static final String KEY_RELEASE_SCAN_KEY_ON_STOP_SCAN = "ReleaseScanKeySotpScan";
    public static final String KEY_OUTPUT_MODE = "OutputMode";
    // 首次上电初始化
    public static final String KEY_SCANNER_FIRST_INIT = "Scanner_FirstInit";
    // 首次上电初始化扫描路径
    public static final String KEY_SCANNER_FIRST_SET_SCAN_P = "Scanner_FirstSetScanP";
    // 失败提示音
    public static final String KEY_SCAN_FAILURE_SOUND = "ScanFailureSound";
    // 排序间隔时间
    public static final String KEY_SCANNER_SORT = "Scanner_Sort";
    // 错误条码广播
    public static final String KEY_SCAN_FAILURE_BROADCAST = "ScanFailureBroadcast";
    // 设备内部扫描时间
    public static final String KEY_SCAN_TIMEOUT = "ScanTimeOut";
    // 开启镜像扫描
    public static final String KEY_CO_ASIA_MIRROR = "CoAsiaMirror";
    // 连续扫描模式
    public static final String KEY_BARCODE_CONTINUOUS_SCAN_MODE = "BarcodeContinuousScanMode";
    // 屏蔽扫描键是否生效
    public static final String KEY_INTERCEPT_SCAN_KEY = "InterceptScanKey";
    // rfid低频后4字节
    public static final String KEY_RFID_LF_LAST_4_BYTES = "RFID_LF_Last4Bytes";
    // 条码不重复
    public static final String KEY_BARCODE_NOT_REPEAT = "BarcodeNotRepeat";
    // 打印模式
    public static final String KEY_SCANNER_DEBUG = "Scanner_Debug";
    // 自定义广播（Action）
    public static final String KEY_BARCODE_BROADCAST_ACTION = "BarcodeBroadcastAction";
    // 自定义 Key
    public static final String KEY_BARCODE_BROADCAST_DATA_KEY = "BarcodeBroadcastDataKey";
    // 后缀
    public static final String KEY_SUFFIX = "Suffix";
    // 前缀
    public static final String KEY_PREFIX = "Prefix";
    // 数据截取左
    public static final String KEY_START_INDEX = "StartIndex";
    // 数据截取右
    public static final String KEY_END_INDEX = "EndIndex";
    // 过滤字符
    public static final String KEY_FILTER_CHARS = "FilterChars";
    // 松开按键开启扫描
    public static final String KEY_SCAN_ON_RELEASE = "ScanOnRelease";
    // 开启2D
    public static final String KEY_BARCODE_2D = "Barcode2D";
    // 扫描头使能
    public static final String KEY_SCANNER_ENABLE = "Scanner_Enable";
    // 编码格式
    public static final String KEY_BARCODE_FORMAT = "BarcodeFormat";
    /**
     * Unlike KEY_BARCODE_FORMAT, this key has no case in buildParameterEntity.
     */
    public static final String KEY_RFID_FORMAT = "RFIDFormat";
    /**
     * Fixed per instance as <external storage>/Scanner/data/KeyboardHelperParam.xml and passed to
     * parseXmlFile on each call.
     */
    private final String xmlPath;
    String tag;

    {
        // getExternalStorageDirectory is evaluated once, when the instance is created, so this
        // instance keeps that path for its lifetime.
        xmlPath = Environment.getExternalStorageDirectory() + File.separator + "Scanner" +
                File.separator + "data" + File.separator + "KeyboardHelperParam.xml";
        tag = "ScannerParameterUtility";
    }

    public ScannerParameterUtility() {
    }

    /**
     * Returns null when parseXmlFile gives null or an empty map, so callers must handle a missing
     * entity. Otherwise it tests each entry against the keys below with independent if statements.
     * Because the constants are distinct, an entry sets at most one builder field. Because map
     * keys are unique, HashMap iteration order does not change the result.
     */
    private ScannerParameterEntity buildParameterEntity(Context context) {
        HashMap<String, String> paramMap = parseXmlFile(xmlPath);
        if (paramMap != null && paramMap.size() != 0) {
            ScannerParameterEntity.Builder builder = new ScannerParameterEntity.Builder();
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                try {
                LogUtility_qcom.myLogDebug(tag, String.format("setSettingParameterFromRecord key=%s,val=%s", key, val));
                if (key.equals(ScannerParameterUtility.KEY_RELEASE_SCAN_KEY_ON_STOP_SCAN)) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case. "1",
                    // "yes", blank text and anything else give false instead of an error, so the
                    // boolean keys never reach the catch.
                    builder.setReleaseScanKeyOnStopScan(Boolean.parseBoolean(val));
                }
                if (key.equals(KEY_VIBRATE)) {
                    LogUtility_qcom.myLogDebug(tag, "Boolean.parseBoolean(val)1:" + Boolean.parseBoolean(val));
                    builder.setVibrate(Boolean.parseBoolean(val));
                }
                if (key.equals(KEY_SUCCESS_SOUND)) {
                    LogUtility_qcom.myLogDebug(tag, "Boolean.parseBoolean(val)2:" + Boolean.parseBoolean(val));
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
                    // It is caught at the end of the loop, so only that entry is skipped.
                    builder.setOutputMode(Integer.parseInt(val));
                }
                if (key.equals(KEY_BARCODE_BROADCAST_ACTION)) {
                    builder.setScanResultBroadcastAction(val);
                }
                if (key.equals(KEY_BARCODE_BROADCAST_DATA_KEY)) {
                    builder.setScanResultBroadcastKey(val);
                }
                if (key.equals(KEY_SUFFIX)) {
                    builder.setSuffix(val);
                }
                if (key.equals(KEY_PREFIX)) {
                    builder.setPrefix(val);
                }
                // StartIndex feeds the left trim, and EndIndex below feeds the right trim.
                if (key.equals(ScannerParameterUtility.KEY_START_INDEX)) {
                    builder.setInterceptTrimLeft(Integer.parseInt(val));
                }
                if (key.equals(KEY_END_INDEX)) {
                    builder.setInterceptTrimRight(Integer.parseInt(val));
                }
                if (key.equals(KEY_FILTER_CHARS)) {
                    builder.setFilterChars(val);
                }
                if (key.equals(KEY_BARCODE_FORMAT)) {
                    builder.setBarcodeFormat(Integer.parseInt(val));
                }
                if (key.equals(KEY_BARCODE_CONTINUOUS_SCAN)) {
                    builder.setBarcodeContinuousScan(Boolean.parseBoolean(val));
                }
                if (key.equals(KEY_BARCODE_CONTINUOUS_SCAN_INTERVAL)) {
                    builder.setBarcodeContinuousScanIntervalTime(Integer.parseInt(val));
                }
                if (key.equals(KEY_BARCODE_CONTINUOUS_SCAN_TIMEOUT)) {
                    builder.setBarcodeContinuousScanTimeOut(Integer.parseInt(val));
                }
                if (key.equals(KEY_SCAN_FAILURE_BROADCAST)) {
                    builder.setScanFailureBroadcast(Boolean.parseBoolean(val));
                }
                // ScanOnRelease sets the start-on-release flag, which is separate from
                // ReleaseScanKeySotpScan at the top of the loop, which sets the stop-on-release
                // flag.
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
                    LogUtility_qcom.myLogDebug(tag, "buildParameterEntity invalid number key=" + key);
                }
            }
            // Entries whose tag matched none of the checks were only logged, and the builder is
            // still built when no entry matched.
            return builder.build();
        }
        return null;
    }

    /**
     * Synchronized on the instance, so two threads sharing one utility never parse the file at the
     * same time. It walks the pull-parser events: START_DOCUMENT creates the map, and each
     * START_TAG other than root stores its element name together with its text.
     */
    private synchronized HashMap<String, String> parseXmlFile(String xmlPath) {
        FileInputStream fileInputStream = null;
        try {
            File xmlFile = new File(xmlPath);
            if (!xmlFile.exists()) {
                LogUtility_qcom.myLogDebug(tag, "getXMLData xml路径不存在　" + "path=" + xmlPath);
                return null;
            }
            HashMap<String, String> paramMap = null;
            fileInputStream = new FileInputStream(xmlFile);
            XmlPullParser parser = Xml.newPullParser();
            // 设置解析的数据源
            parser.setInput(fileInputStream, "UTF-8");
            // 触发事件
            int event = parser.getEventType();
            // 事件类型如果不是文档结束就一直循环
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    // 开始文档事件
                    case XmlPullParser.START_DOCUMENT:
                        // The map exists only after START_DOCUMENT, the parser's first event. The
                        // null check below covers a tag reached without it.
                        paramMap = new HashMap<String, String>();
                        break;
                    // 开始标签事件
                    case XmlPullParser.START_TAG:
                        if (!parser.getName().equals("root")) {
                            String key = parser.getName();
                            // nextText returns the element's text and moves to its end tag, so
                            // <Vibrate>true</Vibrate> stores "Vibrate" -> "true", and an empty
                            // element stores an empty string. An element that holds child elements
                            // makes nextText throw, which discards the whole map. A repeated tag
                            // name overwrites the earlier value, so the last one wins.
                            String val = parser.nextText();

                            if (paramMap != null) {
                                paramMap.put(key, val);
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }

            return paramMap;
        } catch (Exception e) {
            // Any parse or I/O error ends with the null at the bottom, the same result as a
            // missing file.
            LogUtility_qcom.myLogDebug(tag, "-------getXMLData()------excepion=" + e.getMessage());
        } finally {
            // The stream is closed on both the successful return and the exception path. A failure
            // to close is ignored so it cannot replace the result.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Re-reads and re-parses the file on every call, with no cached result, so edits to the file
     * show up on the next call.
     */
    public ScannerParameterEntity getScannerParameter(Context context) {
        return buildParameterEntity(context);
    }
}
