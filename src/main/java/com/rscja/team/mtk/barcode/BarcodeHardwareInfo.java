/*
 * Identifies the scan engine model and its maker by matching substrings in the string returned by
 * ScannerStateManager.readMtkScanType, and caches both in fields. getEngineName and getManufactor
 * run detection lazily whenever their field is still empty, and one run fills both fields.
 * detectPlatform is separate and static: it classifies the board from Android system properties as
 * "mtk", "qcom" or "unknown". The extras info is never filled here, so it always reads as an empty
 * string.
 */
package com.rscja.team.mtk.barcode;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.rscja.barcode.IBarcode2DSHardwareInfo;
import com.rscja.team.mtk.utility.LogUtility_mtk;

public class BarcodeHardwareInfo implements IBarcode2DSHardwareInfo {
    private String tag = "DeviceAPI_2DSHardwareInfo";

    /**
     * An empty string means "not detected"; it also stays empty when no pattern matches, so each
     * getter call then repeats the detection.
     */
    private String engineName = "";
    private String manufactor = "";

    /**
     * Never assigned in this class, so getEngineExtrasInfo always returns "".
     */
    private String engineExtras = "";

    private void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    private void setManufactor(String manufactor) {
        this.manufactor = manufactor;
    }

    /**
     * 判断是联发科还是高通
     */
    public static String detectPlatform() {
        // The single-argument SystemProperties.get returns "" for an unset key, so the contains
        // checks below never see null.
        String eglValue = SystemProperties.get("ro.hardware.egl");
        String hardwareValue = SystemProperties.get("ro.hardware");
        String bootHardwareValue = SystemProperties.get("ro.boot.hardware");
        String platformValue = SystemProperties.get("ro.board.platform");

        // We look for MediaTek ("mtk") in the values.

        // if EGL or hardware system properties include 'mtk', it is very likely a
        // MediaTek device
        if (eglValue.contains("mtk") ||
                (hardwareValue.toLowerCase()).contains("mt67") ||
                (bootHardwareValue.toLowerCase()).contains("mt67") ||
                (platformValue.toLowerCase()).contains("mt67")) {
            // The MediaTek test runs first and wins over the Qualcomm test. eglValue is matched
            // case-sensitively, while the other three values are lowercased first; for example
            // ro.board.platform "MT6765" becomes "mt6765", contains "mt67" and gives "mtk".
            return "mtk";
        }

        // if hardware property does start with 'msm' or boot property starts
        // with 'qcom' , then it
        // is very likely a Snapdragon device
        if ((hardwareValue.toLowerCase()).contains("msm") ||
                (bootHardwareValue.toLowerCase()).contains("qcom") ||
                (platformValue.toLowerCase()).contains("qcom")) {
            // Reached only when no "mt67" or egl "mtk" match was found; "msm" is checked only in
            // ro.hardware, and "qcom" only in the boot and platform properties.
            return "qcom";
        }
        // Returned when neither group of substrings appears in any of the four properties.
        return "unknown";
    }


    /**
     * 检测扫描类型
     */
    private void detectHardwareType() {
        // All matching below is case-sensitive substring search on this raw value, and the first
        // matching branch wins.
        String hardwareType = ScannerStateManager.readMtkScanType();

        LogUtility_mtk.myLogV(tag, "-----HardwareType result=" + hardwareType);

        // "hsm" alone maps to N6603 unless "6703" is also present; for example "hsm6703" fails
        // this test and falls to the next branch as N6703. A value that contains both "6603" and
        // "6703" gives N6603.
        if (hardwareType.contains("6603") || (hardwareType.contains("hsm") && !hardwareType.contains("6703"))) {
            setEngineName("N6603");
            setManufactor("HONYWELL");
        } else if (hardwareType.contains("6703") || hardwareType.contains("hsm")) {
            setEngineName("N6703");
            setManufactor("HONYWELL");
        } else if (hardwareType.contains("3601")) {
            setEngineName("HONYWELL_3601");
            setManufactor("HONYWELL");
        } else if (hardwareType.contains("4710") || hardwareType.contains("se47xx")) {
            setEngineName("SE4710");
            setManufactor("Zebra");
        } else if (hardwareType.contains("4100")) {
            setEngineName("SE4100");
            setManufactor("Zebra");
        } else if (hardwareType.contains("4750")) {
            setEngineName("SE4750");
            setManufactor("Zebra");
        } else if (hardwareType.contains("4770")) {
            setEngineName("SE4770");
            setManufactor("Zebra");
        } else if (hardwareType.contains("5500")) {
            setEngineName("SE5500");
            setManufactor("Zebra");
        } else if (hardwareType.contains("2100")) {
            setEngineName("SE2100");
            setManufactor("Zebra");
        } else if (hardwareType.contains("FrontCamera:ialengmipiraw")) {
            setEngineName("IA_400S");
            setManufactor("COASIA");
        } else if (hardwareType.contains("ialeng166s_mipi_raw")) {
            Log.v(tag, "-----166s");
            setEngineName("IA_166S");
            setManufactor("COASIA");
        } else if (hardwareType.contains("ialeng171s_mipi_raw")) { //171S
            Log.v(tag, "-----171s");
            setEngineName("IA_171S");
            setManufactor("COASIA");
        } else if (hardwareType.contains("ialeng181s_mipi_raw")) { //181S
            Log.v(tag, "-----181s");
            setEngineName("IA_181S");
            setManufactor("COASIA");
        } else if (hardwareType.contains("ialeng418s_mipi_raw")) { //418S
            Log.v(tag, "-----418s");
            setEngineName("IA_418S");
            setManufactor("COASIA");
        } else if (hardwareType.contains("cm60_mipi_raw")) {
            Log.v(tag, "-----cm60");
            setEngineName("cm60_newland");
            setManufactor("NEWLAND");
        } else if (hardwareType.contains("cw9281_mipi_raw")) {
            Log.v(tag, "-----cw9281");
            setEngineName("cw9281");
            setManufactor("CW");
        }
         else if (hardwareType.contains("he8601")) {
            Log.v(tag, "-----he8601");
            setEngineName("HE8601");
            setManufactor("ShiJia");
        }
        else if (hardwareType.contains("t30_mipi_raw")||hardwareType.contains("t10_mipi_raw")) {
            Log.v(tag, "-----HST TD13");
            setEngineName("HST_TD13");
            setManufactor("HST");
        }  else {
            //没有集成的
            Log.v(tag, "---unknown");
        }

        // If no branch matched, both fields are still "" at this point, and the logs show empty
        // values.
        LogUtility_mtk.myLogV(tag, "-----HardwareType 扫描头类型=" + engineName);
        LogUtility_mtk.myLogV(tag, "-----HardwareType 扫描头厂家=" + manufactor);

        // The same results are written again through android.util.Log at error level, independent
        // of the LogUtility_mtk calls above.
        Log.e(tag, "-----HardwareType 扫描头类型=" + engineName);
        Log.e(tag, "-----HardwareType 扫描头厂家=" + manufactor);
    }

    /**
     * True only for API 24 and 25; the sibling helpers below likewise test exact API levels
     * (26–27, 28, 29).
     */
    private static boolean isNougat() {
        final int api = Build.VERSION.SDK_INT;
        return api == 24 || api == 25;
    }

    private static boolean isOreo() {
        final int api = Build.VERSION.SDK_INT;
        return api == 26 || api == 27;
    }

    private static boolean isPie() {
        final int api = Build.VERSION.SDK_INT;
        return api == 28;
    }

    private static boolean isAndroid10() {
        final int api = Build.VERSION.SDK_INT;
        return api == 29;
    }

    @Override
    public String getEngineName() {
        // Unlike getManufactor, this also treats null as undetected. One detection run fills both
        // fields, so after a successful match the other getter returns its cached value.
        if (engineName == null || engineName.equals("")) {
            detectHardwareType();
        }
        return this.engineName;
    }

    @Override
    public String getManufactor() {
        // Only the empty string triggers detection here; the field starts as "" and is assigned
        // only string literals, so it is never null.
        if (manufactor.equals(""))
        {
            detectHardwareType();
        }
        return this.manufactor;
    }

    @Override
    public String getEngineExtrasInfo() {
        return engineExtras;
    }

}
