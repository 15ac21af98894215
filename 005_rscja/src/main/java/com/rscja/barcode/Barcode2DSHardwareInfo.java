/*
 * Reports the name, manufacturer and extra details of the device's 2D barcode engine by delegating
 * to a platform-specific IBarcode2DSHardwareInfo implementation. The constructor reads the team
 * from CWDeviceInfo and creates either the Qualcomm or the MTK BarcodeHardwareInfo. For any other
 * team no delegate exists, and each getter then answers UNKNOWN. getInstance hands out one shared
 * object, but the public constructor also allows separate instances. The many string constants
 * name manufacturers, engine models and Zebra engine suffixes; none of them is read by the code
 * here.
 */
package com.rscja.barcode;

import com.rscja.CWDeviceInfo;

/**
 * 二维模块硬件信息
 *
 */
public class Barcode2DSHardwareInfo implements IBarcode2DSHardwareInfo {
    /**
     * Returned by all three getters when no delegate was created.
     */
    public static String UNKNOWN = "Unknown"; // 未知
    public static final String MANUFACTOR_ZEBRA = "Zebra"; // Zebra
    public static final String MANUFACTOR_HONYWELL = "HONYWELL"; // HONYWELL
    public static final String MANUFACTOR_IA = "COASIA";
    public static final String MANUFACTOR_IDATA = "IDATA";
    public static final String MANUFACTOR_MOBYDATA = "MOBYDATA";
    public static final String MANUFACTOR_NEWLAND = "NEWLAND";
    public static final String MANUFACTOR_CW = "CW";
    public static final String MANUFACTOR_SJ = "ShiJia";
    public static final String MANUFACTOR_HST = "HST";

    /**
     * Model_ZEBRA_4100 and Model_MOTO_4100 hold the same value, SE4100, so comparing against
     * either one gives the same result.
     */
    public static final String Model_ZEBRA_4100 = "SE4100"; // moto 4100
    public static final String Model_ZEBRA_4710 = "SE4710";
    public static final String Model_ZEBRA_4750 = "SE4750";
    public static final String Model_ZEBRA_2100 = "SE2100";
    public static final String Model_ZEBRA_4850 = "SE4850";
    public static final String Model_ZEBRA_4720 = "SE4720";
    public static final String Model_ZEBRA_4770 = "SE4770";
    public static final String Model_MOTO_5500 = "SE5500"; // moto 5500
    public static final String Model_MOTO_4100 = "SE4100"; // moto 4100
    public static final String ZEBRA_ENGINE_SUFFIX_DP = "DP"; // 4710dp
    public static final String ZEBRA_ENGINE_SUFFIX_SR = "SR"; // 4710 4710sr
    public static final String ZEBRA_ENGINE_SUFFIX_MR = "MR";

    public static final String Model_HONYWELL_6603 = "N6603"; // Honeywell 6603
    public static final String Model_HONYWELL_3601 = "HONYWELL_3601"; // Honeywell 3601

    public static final String Model_HONYWELL_3603 = "HONYWELL_3603";
    public static final String Model_HONYWELL_N6703 = "N6703";
    public static final String Model_HONYWELL_N5703 = "N5703"; // HONYWELL N5703

    public static final String Model_HONYWELL_N6803 = "N6803"; // HONYWELL N6803
    public static final String Model_HONYWELL_N6803MR = "N6803MR"; // HONYWELL N6803MR
    public static final String Model_HONYWELL_N6803FR = "N6803FR"; // HONYWELL N6803FR

    public static final String Model_HONYWELL_EX30 = "EX30";

    /**
     * These model strings differ in case and style, for example IA_400S against ia100s, so a
     * case-sensitive comparison has to match them exactly as written.
     */
    public static final String Model_IA_400S = "IA_400S";
    public static final String Model_IA_100S = "ia100s";
    public static final String Model_IA_417S = "ia417s";
    public static final String Model_IA_101S = "IA_101S";
    public static final String Model_IA_166S = "IA_166S";
    public static final String Model_IA_171S = "IA_171S";
    public static final String Model_IA_181S = "IA_181S";
    public static final String Model_IDATA_DS7000 ="ds7000p";
    public static final String Model_MOBYDATA_E3200 ="e3200";

    public static final String Model_NEWLAND_CM60 ="cm60_newland";
    public static final String Model_NEWLAND_CM47 ="cm47_newland";
    public static final String Model_NEWLAND_CM30 ="cm30_newland";
    public static final String MODEL_CW_CW9281 ="cw9281";

    public static final String Model_SJ_HE8601 ="HE8601";

    public static final String Model_HST_TD13 ="HST_TD13";

    /**
     * 实现方式接口对象
     */
    private IBarcode2DSHardwareInfo barcode2DSHardwareInfo = null;
    private String TAG="DeviceAPI_2DSHardwareInfo";

    private static Barcode2DSHardwareInfo single = null;

    /**
     * The method is synchronized and also locks on the class inside; the first call creates the
     * instance and later calls return it.
     */
    public static synchronized Barcode2DSHardwareInfo getInstance() {
        if (single == null) {
            synchronized (Barcode2DSHardwareInfo.class) {
                if (single == null) {
                    single = new Barcode2DSHardwareInfo();
                }
            }
        }
        return single;
    }

    /**
     * Calls CWDeviceInfo.getDeviceInfo, which reads the device property on first use, so building
     * this object can trigger that detection.
     */
    public Barcode2DSHardwareInfo() {
        /** 根据设备平台选择实现 */
        if (CWDeviceInfo.getDeviceInfo().getTeam()==CWDeviceInfo.TEAM_QCOM) {
            // Qualcomm devices use the scanhardware implementation from the qcom team package.
            barcode2DSHardwareInfo = new com.rscja.team.qcom.scanhardware.BarcodeHardwareInfo();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam()==CWDeviceInfo.TEAM_MTK) {
            // Reached only when the team is exactly TEAM_MTK; the unrecognised team 0 leaves the
            // delegate null.
            barcode2DSHardwareInfo = new com.rscja.team.mtk.barcode.BarcodeHardwareInfo();
        }
    }

    @Override
    public String getEngineName() {
        // Returns UNKNOWN when the team was neither Qualcomm nor MTK, because no
        // delegate was created.
        if (barcode2DSHardwareInfo == null) return UNKNOWN;
        return barcode2DSHardwareInfo.getEngineName();
    }

    @Override
    public String getManufactor() {
        // Uses the same null guard as getEngineName, so the manufacturer, like the extras below,
        // falls back to UNKNOWN on an unrecognised platform.
        if (barcode2DSHardwareInfo == null) return UNKNOWN;
        return barcode2DSHardwareInfo.getManufactor();
    }

    @Override
    public String getEngineExtrasInfo() {
        if (barcode2DSHardwareInfo == null) return UNKNOWN;
        return barcode2DSHardwareInfo.getEngineExtrasInfo();
    }
}
