/*
 * Identifies the 2D scan engine by reading a one-line hardware description through
 * ScannerStateManager.readMtkScanType and matching substrings in it, then stores an engine name
 * and a maker name in public fields. getEngineName and getManufactor run detection lazily: they
 * detect only while their field is still empty, so the first call reads the file and later calls
 * return the stored value. The static helpers work apart from any instance. They classify the chip
 * platform from system properties and test the running SDK level.
 */
package com.rscja.team.mtk.barcode;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.rscja.barcode.IBarcode2DSHardwareInfo;
import com.rscja.team.mtk.utility.LogUtility_mtk;

public class ScannerHardwareInfo implements IBarcode2DSHardwareInfo {
    public String engineName = "";
    public String extrasInfo = "";
    public String manufacturer = "";
    public String logTag = "DeviceAPI_2DSHardwareInfo";

    public ScannerHardwareInfo() {

    }

    /**
     * The mtk test runs first, so a device whose properties match both families reports "mtk".
     * Only ro.hardware.egl is matched as-is, on "mtk". The other values are lowercased before they
     * are matched. For example, ro.board.platform "MT6765" lowercases to "mt6765", contains "mt67"
     * and yields "mtk".
     */
    public static String getPlatformName() {
        String egl = SystemProperties.get("ro.hardware.egl");
        String hardware = SystemProperties.get("ro.hardware");
        String boot = SystemProperties.get("ro.boot.hardware");
        String platform = SystemProperties.get("ro.board.platform");
        if (egl.contains("mtk") || hardware.toLowerCase().contains("mt67")||boot.toLowerCase().contains("mt67")||platform.toLowerCase().contains("mt67")) {
            return "mtk";
        } else if (hardware.toLowerCase().contains("msm") || boot.toLowerCase().contains("qcom")||platform.toLowerCase().contains("qcom")) {
            return "qcom";
        } else {
            return "unknown";
        }
    }

    /**
     * Each version helper compares SDK_INT with exact API levels, so on level 30 or above all four
     * return false. isAndroid7 accepts 24 and 25, and isAndroid8 accepts 26 and 27.
     */
    public static boolean isAndroid7() {
        int release = Build.VERSION.SDK_INT;
        return release == 24 || release == 25;
    }

    public static boolean isAndroid8() {
        int release = Build.VERSION.SDK_INT;
        return release == 26 || release == 27;
    }

    public static boolean isAndroid9() {
        int release = Build.VERSION.SDK_INT;
        return release == 28;
    }

    public static boolean isAndroid10() {
        int release = Build.VERSION.SDK_INT;
        return release == 29;
    }

    @Override
    public String getEngineName() {
        // Detection runs on a null or empty name. If no pattern matches, the name stays empty, so
        // every later call reads the hardware description again.
        if (this.engineName == null || this.engineName.equals("")) {
            this.detectHardwareType();
        }

        return this.engineName;
    }

    @Override
    public String getManufactor() {
        // Every successful branch of detectHardwareType sets the manufacturer and the engine name
        // together, so one detection from either getter fills both fields.
        if (this.manufacturer.equals("")) {
            this.detectHardwareType();
        }

        return this.manufacturer;
    }

    @Override
    public String getEngineExtrasInfo() {
        return this.extrasInfo;
    }

    public final void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * The patterns are tested in a fixed order and the first hit wins, so the order decides which
     * engine is reported. Trace for "hsm6703": the first guard passes because "hsm" comes with
     * "6703". The second guard fails on "6703", which gives N6703.
     */
    public final void detectHardwareType() {
        String hardwareType = ScannerStateManager.readMtkScanType();
        LogUtility_mtk.myLogV(this.logTag, "-----HardwareType result=" + hardwareType);
        // A line containing "6603", or "hsm" without "6703", resolves to N6603 before any other
        // pattern is tested.
        if (!hardwareType.contains("6603") && !(hardwareType.contains("hsm") && !hardwareType.contains("6703"))) {
            // To get here, any "hsm" in the string must also carry "6703". So either token alone
            // leads to the N6703 branch below.
            if (!hardwareType.contains("6703") && !hardwareType.contains("hsm")) {
                if (hardwareType.contains("3601")) {
                    this.setEngineName("HONYWELL_3601");
                    this.setManufacturer("HONYWELL");
                } else if (!hardwareType.contains("4710") && !hardwareType.contains("se47xx")) {
                    if (hardwareType.contains("4100")) {
                        this.setEngineName("SE4100");
                        this.setManufacturer("Zebra");
                    } else if (hardwareType.contains("4750")) {
                        this.setEngineName("SE4750");
                        this.setManufacturer("Zebra");
                    } else if (hardwareType.contains("4770")) {
                        this.setEngineName("SE4770");
                        this.setManufacturer("Zebra");
                    } else if (hardwareType.contains("5500")) {
                        this.setEngineName("SE5500");
                        this.setManufacturer("Zebra");
                    } else if (hardwareType.contains("2100")) {
                        this.setEngineName("SE2100");
                        this.setManufacturer("Zebra");
                    } else if (hardwareType.contains("FrontCamera:ialengmipiraw")) {
                        this.setEngineName("IA_400S");
                        this.setManufacturer("COASIA");
                    } else if (hardwareType.contains("ialeng166s_mipi_raw")) {
                        Log.v(this.logTag, "-----166s");
                        this.setEngineName("IA_166S");
                        this.setManufacturer("COASIA");
                    } else if (hardwareType.contains("ialeng171s_mipi_raw")) {
                        Log.v(this.logTag, "-----171s");
                        this.setEngineName("IA_171S");
                        this.setManufacturer("COASIA");
                    } else if (hardwareType.contains("ialeng181s_mipi_raw")) {
                        Log.v(this.logTag, "-----181s");
                        this.setEngineName("IA_181S");
                        this.setManufacturer("COASIA");
                    } else if (hardwareType.contains("ialeng418s_mipi_raw")) {
                        Log.v(this.logTag, "-----418s");
                        this.setEngineName("IA_418S");
                        this.setManufacturer("COASIA");
                    } else if (hardwareType.contains("cm60_mipi_raw")) {
                        Log.v(this.logTag, "-----cm60");
                        this.setEngineName("cm60_newland");
                        this.setManufacturer("NEWLAND");
                    } else if (hardwareType.contains("cw9281_mipi_raw")) {
                        Log.v(this.logTag, "-----cw9281");
                        this.setEngineName("cw9281");
                        this.setManufacturer("CW");
                    } else if (hardwareType.contains("he8601")) {
                        Log.v(this.logTag, "-----he8601");
                        this.setEngineName("HE8601");
                        this.setManufacturer("ShiJia");
                    } else if (hardwareType.contains("t30_mipi_raw") || hardwareType.contains("t10_mipi_raw")) {
                        Log.v(this.logTag, "-----HST TD13");
                        this.setEngineName("HST_TD13");
                        this.setManufacturer("HST");
                    } else {
                        // When nothing matches, both fields keep their previous values. On a new
                        // instance those values are the empty strings set at construction.
                        Log.v(this.logTag, "---unknown");
                    }
                } else {
                    this.setEngineName("SE4710");
                    this.setManufacturer("Zebra");
                }
            } else {
                this.setEngineName("N6703");
                this.setManufacturer("HONYWELL");
            }
        } else {
            this.setEngineName("N6603");
            this.setManufacturer("HONYWELL");
        }

        // The result goes both through LogUtility_mtk and straight to the error log level. It is
        // logged even when nothing matched.
        LogUtility_mtk.myLogV(this.logTag, "-----HardwareType 扫描头类型=" + this.engineName);
        LogUtility_mtk.myLogV(this.logTag, "-----HardwareType 扫描头厂家=" + this.manufacturer);
        Log.e(this.logTag, "-----HardwareType 扫描头类型=" + this.engineName);
        Log.e(this.logTag, "-----HardwareType 扫描头厂家=" + this.manufacturer);
    }
}
